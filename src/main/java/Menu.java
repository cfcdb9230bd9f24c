/*
 * Main menu canvas: it shows the splash image until the worker thread ends it after five seconds
 * or until a key is pressed, then draws the item list on a fixed 128 by 128 area. Up and Down move
 * the selection with wraparound, and Fire passes the selected text to itemSelected, which matches
 * it against NAMES to call the matching MainGame action. gamePaused adds a "resume" entry once, at
 * the top.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends FullCanvas implements Runnable {
	private Font font;
	private final MainGame game;
	private boolean splashed = false;
	private Thread task;
	private Image image;
	private static final String[] NAMES = { "开始游戏", "操作说明", "游戏规则", "基本牌型","附加台数",
		"积分","离开"};
	private boolean continueInserted = false;

	private int width = 128;
	private int height = 128;

	private int offsetX = 18;
	private int offsetY = 6;
	private int spaceY = 16; // 两个item的距离
	private int clBorder = 0xFFFF00;
	private int clBackground = 0x339966;
	private int clText = 0xcc0000;
	private int clBgGround = 339966;

	private Vector items = new Vector();
	private int selected = 0;

	private Vector listeners = new Vector();
	private int softkey = 0; 

	public Menu(MainGame g, boolean standard) {
		super();
		game = g;
		try {
			image = Image.createImage("/images/splash.png");
		} catch (Exception e) {
		}
		for (int i = 0; i < NAMES.length; i++) {
			items.addElement(NAMES[i]);
		}
		task = new Thread(this);
		task.start();
	}

	public void run() {
		try {
			Thread.sleep(5000L);
		} catch (InterruptedException e) {
		}
		// Clearing image frees the splash; the menu repaints even when a key has already ended the
		// splash.
		splashed = true;
		image = null;
		repaint();
	}

	public void paint(Graphics g) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(clBackground);
		g.fillRect(0, 0, width, height);
		if (!splashed) {
			if (image != null) {
				g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			return;
		}
		// Both expressions are zero, so the menu fills the whole area from the top-left corner.
		int x = (width - width) / 2;
		int y = (height - height) / 2;
		// 填充菜单背景
		g.setColor(clBackground);
		g.fillRect(x, y, width, height);
		// 绘菜单边框
		g.setColor(clBorder);
		g.drawRect(x, y, width, height);
		// 绘制菜单项目
		g.setColor(clText);
		// 达到菜单可以容纳的项目数
		int display = height / spaceY;
		y = y + offsetY;
		int index = 0;
		do {
			if ((index >= display) || (index >= items.size()))
				break;
			String item = (String) items.elementAt(index++);
			g.drawString(item, x + offsetX, y, Graphics.TOP | Graphics.LEFT);
			y = y + spaceY;
		} while (true);
		// 填充选择项标记、选择项目内容
		if (selected != -1) {
			// The selected row is redrawn in white next to an arrow; for example, selected 2 gives
			// y = 6 + 32 = 38.
			y = (height - height) / 2 + offsetY + selected * spaceY;
			g.setColor(0xffffff);
			g.drawLine(x + 6, y + 12, x + 14, y + 7);
			g.drawLine(x + 6, y + 2, x + 14, y + 7);
			g.drawLine(x + 6, y + 2, x + 6, y + 12);
			String item = (String) items.elementAt(selected);
			g.drawString(item, x + offsetX, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		if (!splashed) {
			splashed = true;
			repaint();
			return;
		}
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			// 向上移动菜单选项
			selected--;
			if (selected < 0)
				selected = items.size() - 1;
			repaint();
			break;
		case Canvas.DOWN:
			// 向下移动菜单选项
			if (selected < items.size() - 1)
				selected++;
			else
				selected = 0;
			repaint();
			break;
		case Canvas.FIRE:
			if (selected != -1) {
				// 提示项目被选择
				String item = (String) items.elementAt(selected);
				itemSelected(item);
			}
			break;
		default:
			break;
		}
	}

	public void gamePaused() {
		if (!continueInserted) {
			// Items are matched by text rather than position, so shifting the list here leaves the
			// other selections working.
			items.insertElementAt("resume", 0);
			continueInserted = true;
		}
	}

	public void itemSelected(String item) {
		if (item.equals(NAMES[0])) // 开始游戏
		{
			game.newGame();
		} else if (item.equals(NAMES[1])) // 操作说明
		{
			game.showHelp();
		} else if(item.equals(NAMES[2])) // 游戏规则
		{
			game.showRuler();
		}else if(item.equals(NAMES[3])) // 基本牌型
		{
			game.showBasicscores();
		}else if(item.equals(NAMES[4])) // 附加台数
		{
			game.showAddiscores();
		}else if(item.equals(NAMES[5])) // 积分
		{
			game.showBoard();
		}else if (item.equals(NAMES[6])) // 结束游戏
		{
			game.exit();
		} else if(item.equals("resume")) {
			game.gameResume();
		}
	}
}
