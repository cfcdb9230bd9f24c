/*
 * Draws a 128-by-128 mahjong table on a full-screen canvas and turns key presses into game moves.
 * The static `state` chooses the screen: 1 is the live table, 4 and 5 reveal other hands, 2 and 3
 * show the end of a hand, and 6, 7, 10, 20 and 30 are text pages that return to the menu.
 * Controller code calls `playCard`, `playedCard`, `mjAction`, `mjEat`, `mjGung`, `showAction` and
 * `showHu` to set fields and repaint. `keyPressed` reads those fields and calls back into
 * `MainGame` (`playedCard`, `doEat`, `doGung`, `doPong`, `doHu`, `noAction`, `nextGame`).
 * `nextGame` must run first, because painting and cursor moves read `logic`.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Table extends FullCanvas implements Action {
	private Font f;
	/**
	 * Static, so every Table shares one screen mode; `nextGame` sets it back to 1 and the text
	 * pages return to 1 on any key.
	 */
	protected static int state = 1;

	private MainGame parent;	
	private Controller logic;

	/**
	 * Which popup is open on the table: 0 none, 1 the five action buttons, 2 the eat-choice
	 * buttons, 3 the row of gung cards; paint and keyPressed both switch on it.
	 */
	private int menuId;

	private Vector scoreDetails;
	private int[] scores;
	private Card cSelected;
	private int cPos;
	private boolean myTurn;
	private Card cPlayed;
	private int player;
	private int actor;
	private Image action;
	private boolean noSkip;
	/**
	 * Enabled flags for the buttons in `doButton` order (hu, gung, pong, eat, skip). Only the
	 * first four are ever cleared, so skip stays enabled and the `doMoveButton` loop always finds
	 * a button to stop on.
	 */
	private boolean flagAction[] = { false, false, false, false, true };
	private int bPos;
	private final int lineMax = 8;

	/**
	 * Up to three eat combinations from `mjEat`; a null slot means that combination is not
	 * possible, and slots 1 and 2 of each are the cards lifted when it is highlighted.
	 */
	private Card[][] flagTypeEat;
	/**
	 * `eatNum` counts the non-null combinations and `eatEn` is the last non-null index, which
	 * `doButton` uses directly when only one exists.
	 */
	private int eatNum, eatEn;
	private Vector flagTypeGung;
	/**
	 * True when every gung option passed to `mjGung` was already offered this hand; the menu then
	 * stays closed and key '3' opens it instead.
	 */
	private boolean flagGungSpecial;
	/**
	 * Cards already offered for gung in this hand, matched by suit and value; cleared in
	 * `nextGame`.
	 */
	private MyVector gungCards;

	public static final String TAI[] = { "金", "明", "暗", "花", "合", "总" };

	private static final int[] sea = { 8, 8 };

	private static final int[] sea1 = { 8, 8, 112, 90 };

	/**
	 * Per-seat screen positions, indexed 0 to 3, where 0 is the local player at the bottom;
	 * callers pass 1-based seats and subtract one.
	 */
	private static final int[][] actionPos = { { 49, 70 }, { 0, 31 },
			{ 49, 0 }, { 105, 31 } };

	private static final int[][] cardsPos = { { 77, 92 }, { 107, 5 },
			{ 107, 48 }, { 107, 90 } };

	private static final int[][] tricksPos = { { 0, 110 }, { 30, 23 },
			{ 30, 66 }, { 30, 108 } };

	private static final int[] cardsSpc = { 11, 0 };

	private static final int[][] flowersPos = { { 0, 74 }, { 42, 0 },
			{ 42, 43 }, { 42, 85 } };

	private static final int[] flowerSpc = { 11, 0 };

	private static final int[][] huCardsPos = { { 107, 2 }, { 107, 34 },
			{ 107, 66 }, { 107, 98 } };

	private static final int[][] huCardsPos1 = { { 30, 15 }, { 30, 47 },
			{ 30, 79 }, { 30, 111 } };

	private static final int[][] playedPos = { { 59, 73 }, { 0, 31 },
			{ 59, 0 }, { 117, 31 } };

	private static final int[][] dealerPos = { { 94, 114 }, { 0, 51 },
			{ 47, 0 }, { 118, 19 } };

	private static final int[][] gungOffset = { { 0, -2 }, { 0, -2 }, { 0, -2 },
			{ 0, -2 }, };

	private static Image imgHz;
	private static Image gold;
	private static Image imgCards;
	private static Image imgArrow;
	private static Image imgFlowers;
	private static Image imgCardBack;
	private static Image imgDealer;
	private static Image imgDoor;
	private static Image imgButtons;
	private static Image[] imgAction = new Image[9];
	/**
	 * 42 card tiles cut from one strip, indexed by `Card.imgIndex`; indices 34 to 41 are drawn
	 * from `imgFlower` instead.
	 */
	private static Image[] imgCard = new Image[34 + 8];
	private static Image[] imgFlower = new Image[8];
	/**
	 * Button images as [row][column]: row 0 is enabled and row 2 disabled action buttons, row 1
	 * available and row 3 unavailable eat buttons.
	 */
	private static Image[][] imgButton = new Image[4][5];
	private static int imgCardWidth = 11, imgCardHeight = 18;
	private static int imgFlowerWidth = 11, imgFlowerHeight = 11;

	private static final String[] NAMES = { "Player", "上家", "对家", "下家" };
	private static final String[] TOTALS = { " 玩家", "本局", "总分" };

	static {
		// Images are loaded once per class. Any exception stops loading at that point without a
		// message, leaving the later images null.
		try {
			gold = Image.createImage("/images/gold.png");
			imgHz = Image.createImage("/images/huangzhuang.png");
			imgButtons = Image.createImage("/images/action.png");
			imgArrow = Image.createImage("/images/arrow.png");
			imgCards = Image.createImage("/images/down.png");
			imgFlowers = Image.createImage("/images/flower.png");
			imgCardBack = Image.createImage("/images/backacro.png");
			imgDealer = Image.createImage("/images/dealer.png");
			// Each tile is cut out by drawing the whole strip shifted left by a multiple of the
			// tile width onto a blank image, so tile i covers pixels from 11*i to 11*i+10 of the
			// strip.
			for (int i = 0; i < imgFlower.length; i++) {
				imgFlower[i] = Image.createImage(imgFlowerWidth,
						imgFlowerHeight);
				imgFlower[i].getGraphics().drawImage(imgFlowers,
						-imgFlowerWidth * i, 0, Graphics.TOP | Graphics.LEFT);
			}
			for (int i = 0; i < imgCard.length; i++) {
				imgCard[i] = Image.createImage(imgCardWidth, imgCardHeight);
				imgCard[i].getGraphics().drawImage(imgCards,
						-imgCardWidth * i, 0, Graphics.TOP | Graphics.LEFT);
			}
			for (int i = 0; i < imgAction.length; i++)
				imgAction[i] = Image.createImage("/images/star" + i + ".png");

			// The button strip holds 16 tiles of 23 by 14 pixels, laid out in the order that the
			// row split below expects.
			Image[] sl = new Image[16];
			int bw = 23, bh = 14;
			for (int i = 0; i < sl.length; i++) {
				sl[i] = Image.createImage(bw, bh);
				sl[i].getGraphics().drawImage(imgButtons, -bw * i, 0,
						Graphics.TOP | Graphics.LEFT);
			}

			// split the button strip into rows of 5, 3, 5 and 3 images
			int[] p = new int[] { 0, 5, 8, 13, 16 };
			// `p` holds row boundaries, so row i gets tiles p[i] to p[i+1]-1: tiles 0 to 4, then 5
			// to 7, then 8 to 12, then 13 to 15.
			for (int i = 0, k = 0; i < 4; i++) {
				for (int j = 0; j < p[i + 1] - p[i]; j++) {
					imgButton[i][j] = sl[k++];
				}
			}
		} catch (Exception e) {
		}
	}

	private String[] ruler = {
			"1、本混", "2、白板可代金的原身", "3、连庄不翻倍", "4、三家倒", "5、三金倒" };

	private String[] basic = {
			"平胡：1  台", "自摸：2  台", "由金：4  台", "双由：8  台", "三由：16台", "杠开：4  台",
			"抢杠：2  台", "天听：4  台", };

	private String[] addi = {
			"每“金”*1台", "每“明扛”*1台", "每“暗杠”*2台", "当花数>=4", "[花数-3]*1台", };

	private String[] help = {
			"简单按键说明", "[4] <=> 左移", "[5] <=> 确定", "[6] <=> 右移",
			"[左右软键]<=>暂停", "其它功能按提示操作" };

	/**
	 * Clears the hu, gung, pong and eat flags while leaving skip enabled, and closes the popup.
	 */
	private void resetAction() {
		for (int i = 0; i < flagAction.length - 1; i++) {
			flagAction[i] = false;
		}
		menuId = 0;
	}

	/**
	 * Steps the cursor in the given direction, wrapping between 0 and 4, until it lands on an
	 * enabled button. For example, from 0 going left with only skip enabled, it lands on 4.
	 */
	private void doMoveButton(int direction) {
		do {
			bPos += direction;
			if (bPos >= 5)
				bPos = 0;
			if (bPos < 0)
				bPos = 4;
		} while (!flagAction[bPos]);
		repaint();
		serviceRepaints();
	}

	public Table(MainGame parent) {
		this.parent = parent;
		flagTypeEat = new Card[3][];
		flagTypeGung = new Vector();
		gungCards = new MyVector();
	}

	/**
	 * Every branch uses fixed coordinates inside a 128 by 128 area. Any exception thrown while
	 * drawing the table ends the frame early without a message.
	 */
	public void paint(Graphics g) {
		g.setColor(0x339966);
		g.fillRect(0, 0, 128, 128);
		f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(f);
		if (state == 7) {
			g.setColor(0xCC0000);
			g.drawString("Total Scores ", 30, 39, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x000099);
			g.drawString("" + parent.totalScores[0], 32, 59, Graphics.TOP
					| Graphics.LEFT);
		}

		if (state == 10) {
			int x = 5, y = 2;
			g.setColor(0xFF0000);
			for (int i = 0; i < ruler.length; i++) {
				g.setColor(0x444444);
				g.drawString(ruler[i], x, y, Graphics.TOP | Graphics.LEFT);
				y += 14;
			}
		}

		if (state == 20) {
			int x = 5, y = 2;
			g.setColor(0xFF0000);
			for (int i = 0; i < basic.length; i++) {
				g.setColor(0xCCCC00);
				g.drawString(basic[i], x, y, Graphics.TOP | Graphics.LEFT);
				y += 14;
			}
		}

		if (state == 30) {
			int x = 5, y = 2;
			g.setColor(0xFF0000);
			for (int i = 0; i < addi.length; i++) {
				g.setColor(i == 3 ? 0xFFFFCC : 0xCC3333);
				g.drawString(addi[i], x, y, Graphics.TOP | Graphics.LEFT);
				y += 14;
			}
		}

		if (state == 6) {
			int x = 5, y = 15;
			g.setColor(0xFF0000);
			for (int i = 0; i < help.length; i++) {
				g.setColor(i > 0 ? 0x99CCFF : 0xCC9900);
				g.drawString(help[i], x, y, Graphics.TOP | Graphics.LEFT);
				y += 19;
			}
		}
		// Score sheet: a header row plus one row per seat, with this hand's `scores` in the second
		// column and `parent.totalScores` in the third. `scores` must have been set by `showHu`.
		// The early return skips all table drawing.
		if (state == 3) {
			int x = 0, y = 0, gap = 40, h = 19;
			g.setColor(0xCCCC00);
			g.fillRect(x, y, getWidth(), h);
			g.setColor(0xFFFFFF);
			g.fillRect(x, y + h, getWidth(), h);
			g.fillRect(x, y + h * 3, getWidth(), h);
			g.setColor(0xFFFFAA);
			g.fillRect(x, y + h * 2, getWidth(), h);
			g.fillRect(x, y + h * 4, getWidth(), h + 1);
			g.setColor(0xFFFF00);
			g.drawRect(0, y, getWidth(), h * 5 + 1);
			x = 1;
			for (int i = 0; i < 3; i++) {
				g.setColor(i == 0 ? 0x000000 : 0xFF3300);
				g.drawString(TOTALS[i], x, y + 3, Graphics.TOP | Graphics.LEFT);
				x += gap;
			}
			for (int i = 0; i < 4; i++) {
				g.setColor(0x000000);
				g.drawString(NAMES[i], 1, y + 3 + h * (i + 1), Graphics.TOP
						| Graphics.LEFT);
				g.setColor(0xFF3300);
				g.drawString("" + scores[i], gap + 2, y + 3 + h * (i + 1),
						Graphics.TOP | Graphics.LEFT);
				g.drawString("" + parent.totalScores[i], gap * 2, y + 3 + h
						* (i + 1), Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0xFFFF00);
			g.drawString("按[左右键]继续", 14, 112, Graphics.TOP | Graphics.LEFT);
			return;
		}
		try {
			// The dealer marker index assumes `parent.dealer` is 1-based. Only seat 0's flowers
			// are drawn, in a row 11 pixels apart.
			if (state == 1) {
				g.drawImage(imgDealer, dealerPos[parent.dealer - 1][0],
						dealerPos[parent.dealer - 1][1], Graphics.TOP
								| Graphics.LEFT);
				g.setColor(0xffCC00);
				MyVector flowers[] = parent.getFlowers();
				if (flowers != null) {
					for (int k = 0; k < 1; k++) {
						int x, y;
						x = flowersPos[k][0];
						y = flowersPos[k][1];
						if (flowers[k] != null)
							for (int l = 0; l < flowers[k].size(); l++) {
								drawCard(g, (Card) flowers[k].elementAt(l), x,
										y);
								x += flowerSpc[0];
								y += flowerSpc[1];
							}
					}
				}
			}
			if (state == 1 || state == 4 || state == 5) {
				MyVector cards[] = parent.getCards();
				// State 1 draws only the local hand, state 4 only seats 1 to 3 as card backs, and
				// state 5 all four hands face up.
				for (int i = state != 4 ? 0 : 1; i < (state != 1 ? 4 : 1); i++) {
					int x, y;
					g.setColor(0);
					if (state != 1)
						g.drawString(NAMES[i], 1, state != 5 ? cardsPos[i][1]
								: huCardsPos[i][1], Graphics.TOP | Graphics.LEFT);
					int cs = i != 0 ? cards[i].size() : logic.myCards.size();
					// A hand size of the form 3n+2 holds one extra card, which is left out of the
					// row and drawn apart at (110, 92) in state 1. For example, 17 cards give e =
					// 16.
					int e = state == 5 ? cs : (cs % 3 == 2 ? cs - 1 : cs);
					x = state == 5 ? huCardsPos[i][0]
							: (cardsPos[i][0] + (e != 16 ? 3 : 0));
					y = state == 5 ? huCardsPos[i][1] : cardsPos[i][1];
					int dx = cardsSpc[0], dy = cardsSpc[1];
					// Cards are drawn from the last index to the first, moving 11 pixels left each
					// time. After 8 cards the row wraps down 18 pixels (14 in state 5) and x
					// returns to the start. A row shorter than 16 cards starts 3 pixels further
					// right.
					for (int j = e - 1; j >= 0; j--) {
						if (j == e - 1 - 8) {
							y += state == 5 ? 14 : 18;
							x = (state != 5 ? cardsPos[i][0]
									: huCardsPos[i][0])
									+ (e != 16 ? 3 : 0);
						}
						if (state != 1 && state != 5) {
							g.drawImage(imgCardBack, x, y, Graphics.TOP
									| Graphics.LEFT);
						} else {
							Card c;
							if (i == 0) {
								c = (Card) logic.myCards.elementAt(j);
							} else {
								c = (Card) cards[i].elementAt(j);
							}
							if (c != null) {
								drawCard(g, c, x, y);
							}
						}
						x -= dx;
					}
					if (state == 1 && cs % 3 == 2) {
						drawCard(g, (Card) logic.myCards.lastElement(), 110, 92);
					}
				}
				// Exposed melds for each seat are drawn left to right, three cards each, from
				// `tricksPos` (or `huCardsPos1` in state 5).
				for (int i = state != 4 ? 0 : 1; i < (state != 1 ? 4 : 1); i++) {
					int x, y, dx, dy;
					x = state == 5 ? huCardsPos1[i][0] : tricksPos[i][0];
					y = state == 5 ? huCardsPos1[i][1] : tricksPos[i][1];
					dx = cardsSpc[0];
					dy = cardsSpc[1];
					for (int j = 0; j < logic.tricks[i].size(); j++) {
						Vector cl = (Vector) logic.tricks[i].elementAt(j);
						for (int k = 0; k < 3; k++) {
							Card c = (Card) cl.elementAt(k);
							boolean hidden = c.hidden;
							// When k*3+j reaches 8, y moves up 18 pixels (13 in state 5) and x
							// returns to the seat's start column.
							if (k * 3 + j == 8) {
								y -= state == 5 ? 13 : 18;
								x = state != 5 ? tricksPos[i][0]
										: huCardsPos1[i][0];
							}
							// Hidden meld cards appear as backs only in state 4; in states 1 and 5
							// they are drawn face up.
							if (hidden && state == 4) {
								g.drawImage(imgCardBack, x, y, Graphics.TOP
										| Graphics.LEFT);
							} else {
								drawCard(g, c, x, y, true);
							}
							// A meld of four cards is drawn as three, with a second copy of the
							// middle card stacked 2 pixels higher by `gungOffset`. This copy is
							// shown as a back whenever that card is hidden.
							if (cl.size() % 3 == 1 && k == 1) {
								int _x, _y;
								_x = x + gungOffset[i][0];
								_y = y + gungOffset[i][1];
								if (hidden) {
									g.drawImage(imgCardBack, _x, _y,
											Graphics.TOP | Graphics.LEFT);
								} else {
									drawCard(g, c, _x, _y, true);
								}
							}
							x += dx;
							y += dy;
						}
					}
				}
			}

			if (state == 1) {
				g.setColor(0x0000ff);
				g.drawString("按1看三家门前牌", 8, 60, Graphics.TOP | Graphics.LEFT);
				// Discards fill a grid of 11 per row, 10 pixels apart across and 13 down. For
				// example, discard 12 sits in column 1 of row 1, at (18, 21).
				for (int i = 0; i < logic.sea.size(); i++) {
					Card c = (Card) logic.sea.elementAt(i);
					drawCard(g, c, sea[0] + i % 11 * 10, sea[1] + i / 11 * 13,
							true);
				}
				int i = Manager.goldImageIndex;
				g.drawImage(imgCard[i], 115, 71, Graphics.TOP | Graphics.LEFT);
				int left = parent.getCardsLeft();
				g.drawString("" + left, 101, 76, Graphics.TOP | Graphics.LEFT);
				if (parent.numDeals > 0) {
					g.setColor(0xff);
					g.drawString("连" + parent.numDeals, 106, 55,
							Graphics.TOP | Graphics.LEFT);
				}
			} else if (state == 2) {
				// `noSkip` is true only when `showHu` had a winning seat; otherwise the image and
				// the two key hints in the else branch are shown.
				if (noSkip) {
					g.setColor(0x654321);
					g.drawRect(0, 0, 128, 128);
					for (int k = 1; k < 8; k++) {
						g.drawLine(0, 16 * k, 128, 16 * k);
					}
					g.drawLine(32, 0, 32, 128);
					g.drawLine(68, 16, 68, 32);
					for (int k = 1; k < 6; k++) {
						g.drawLine(32 + 16 * k, 48, 32 + 16 * k, 128);
					}
					g.setColor(0x3399);
					int y = 2;
					int x = 4;
					g.drawString("赢家", x, y, Graphics.TOP | Graphics.LEFT);
					x += 30;

					g.drawString("基本台数[1看牌]", x, y, Graphics.TOP
							| Graphics.LEFT);
					y += 34;
					x = 2;
					int winner = parent.winner;
					// The first entry of `scoreDetails` holds the base value under "score" and a
					// label under "name". `countscore` turns that value into the per-seat totals
					// drawn in the last column.
					Hashtable h = (Hashtable) scoreDetails.elementAt(0);
					int ts = ((Integer) h.get("score")).intValue();
					int s[] = parent.countscore(ts);
					g.setColor(0xCC3300);
					g.drawString("" + NAMES[winner - 1], x, y - 17, Graphics.TOP
							| Graphics.LEFT);

					g.setColor(0xFFCC00);
					g.drawString((String) h.get("name"), x + 34, y - 17,
							Graphics.TOP | Graphics.LEFT);

					// A winning dealer is shown with double the base value. For example, a base of
					// 3 reads as 6.
					if (winner == parent.dealer)
						g.drawString("[庄*2]=" + 2 * ts + "台", x + 68, y - 17,
								Graphics.TOP | Graphics.LEFT);
					else
						g.drawString("" + ts + "台", x + 70, y - 17,
								Graphics.TOP | Graphics.LEFT);

					// `parent.addScore` is a 4 by 5 grid, one row per seat. Its columns are 16
					// pixels apart and line up under the `TAI` headers drawn below.
					for (int j = 0; j < 4; j++) {
						for (int i = 0; i < 5; i++) {
							g.setColor(0xFFCC00);
							g.drawString("" + parent.addScore[j][i], x + 34
									+ 16 * (i), y + 32 + 16 * (j),
									Graphics.TOP | Graphics.LEFT);
						}
					}
					// Seat names are coloured red for the winner, white for the dealer, and blue
					// for the others; the winner colour takes precedence when both apply.
					for (int j = 0; j < 4; j++) {
						if (j + 1 == parent.winner)
							g.setColor(0xff0000);
						else if (j + 1 == parent.dealer)
							g.setColor(0xffffff);
						else
							g.setColor(0x0000ff);
						g.drawString("" + NAMES[j], x, y + 31 + 16 * j,
								Graphics.TOP | Graphics.LEFT);
						g.drawString("" + s[j], x + 111, y + 31 + 16 * j,
								Graphics.TOP | Graphics.LEFT);
					}
					g.setColor(0x3399);
					g.drawString("Name", 2, 52, Graphics.TOP | Graphics.LEFT);
					g.drawString("附加[左右键继续]", 34, 34, Graphics.TOP
							| Graphics.LEFT);

					g.setColor(0x0C3CAE);
					for (int i = 0; i < TAI.length; i++) {
						g.drawString("" + TAI[i], 34 + i * 16, 51,
								Graphics.TOP | Graphics.LEFT);
					}
				} else {
					g.drawImage(imgHz, 33, 44, Graphics.TOP | Graphics.LEFT);
					g.setColor(0x4A4BCB);
					g.drawString("按1看各家牌", 33, 98, Graphics.TOP | Graphics.LEFT);
					g.drawString("按左右键继续", 33, 112, Graphics.TOP
							| Graphics.LEFT);
				}
			}

			if (state == 1) {
				if (cPlayed != null) {
					drawCard(g, cPlayed, playedPos[player][0],
							playedPos[player][1], true);
				}
				int x = 0, y = 74;
				switch (menuId) {
				case 1:
					// Enabled buttons use row 0 and disabled ones row 2. The arrow sits 7 pixels
					// into the button under the cursor, since each button is 23 pixels wide.
					for (int i = 0; i < 5; i++) {
						g.drawImage(flagAction[i] ? imgButton[0][i]
								: imgButton[2][i], x, y, Graphics.TOP
								| Graphics.LEFT);
						x += 23;
					}
					g.drawImage(imgArrow, 7 + 23 * bPos, y - 2, Graphics.TOP
							| Graphics.LEFT);
					break;
				case 2:
					for (int i = 0; i < 3; i++) {
						g.drawImage(flagTypeEat[i] == null ? imgButton[3][i]
								: imgButton[1][i], x, y, Graphics.TOP
								| Graphics.LEFT);
						x += 23;
					}
					g.drawImage(imgArrow, 7 + 23 * bPos, y - 2, Graphics.TOP
							| Graphics.LEFT);
					break;
				case 3:
					// The gung choices are drawn on a dark panel, one card per 15 pixels (11 wide
					// plus a 4 pixel gap). This is why the arrow is at 5+15*bPos; for example,
					// option 2 puts it at x = 35.
					int n = flagTypeGung.size();
					int gap = 4;
					x += gap;
					y -= gap;
					g.setColor(0x006633);
					g.fillRect(x - gap, y - gap,
							imgCardWidth * n + (n + 1) * gap, 11 + 2
									* gap);
					for (int i = 0; i < n; i++) {
						drawCard(g, (Card) flagTypeGung.elementAt(i), x, y);
						x += imgCardWidth + gap;
					}
					g.fillRect(0, y - gap + 15, imgCardWidth * n + (n + 1)
							* gap, gap);
					g.drawImage(imgArrow, 5 + 15 * bPos, y - 10, Graphics.TOP
							| Graphics.LEFT);
					break;
				default:
					break;
				}
				if (flagGungSpecial) {
					g.setColor(0xffff00);
					g.drawString("杠牌请按3", 35, 55, Graphics.TOP | Graphics.LEFT);
				}
			}
			// The last announced action image is drawn at the acting seat, except while all hands
			// are revealed.
			if (action != null && state != 5)
				g.drawImage(action, actionPos[actor][0], actionPos[actor][1],
						Graphics.TOP | Graphics.LEFT);

		} catch (Exception e) {
		}
	}

	public void keyPressed(int key) {
		int a = getGameAction(key);
		// Keys -6 and -7 are matched as raw codes and pause only from the live table.
		if (state == 1 && (key == -6 || key == -7)) {
			parent.gamePause(this);
			return;
		}

		// Checked before the state switch, so '3' opens the action menu with the gung button
		// selected whenever a repeat gung is pending.
		if (flagGungSpecial && key == '3') {
			flagGungSpecial = false;
			menuId = 1;
			bPos = 1;

			repaint();
			serviceRepaints();
			return;
		}
		switch (state) {
		case 1:
			if (key == '1') {
				state = 4;
				action = null;
				repaint();
				serviceRepaints();
				return;
			}
			switch (menuId) {
			case 0:
				if (myTurn) {
					// Moving and playing a card are only allowed while the hand holds its extra
					// card (size 3n+2). Playing also drops a pending repeat-gung prompt.
					if (logic.myCards != null && logic.myCards.size() % 3 == 2) {
						action = null;
						switch (a) {
						case Canvas.LEFT:
							doMoveCursor(-1);
							return;

						case Canvas.RIGHT:
							doMoveCursor(1);
							return;

						case Canvas.FIRE:
							myTurn = false;
							flagGungSpecial = false;
							parent.playedCard(cSelected);
							cSelected = null;
							return;

						default:
							return;
						}
					}
				}
				break;
			case 1:
				switch (a) {
				case Canvas.LEFT:
					doMoveButton(-1);
					return;

				case Canvas.RIGHT:
					doMoveButton(1);
					return;
				// The flags are cleared and the cursor reset to 0 before `doButton` runs, so a
				// sub-menu it opens starts from the first choice.
				case Canvas.FIRE: {
					resetAction();
					int but = bPos;
					bPos = 0;
					doButton(but);
				}
					return;

				default:
					return;
				}

			case 2:
				switch (a) {
				case Canvas.LEFT:
					doEatButton(-1);
					return;

				case Canvas.RIGHT:
					doEatButton(1);
					return;

				case Canvas.FIRE:
					menuId = 0;
					eatEn = 0;
					// The highlighted combination in `flagTypeEat` is sent together with the
					// discard being claimed.
					parent.doEat(cPlayed, flagTypeEat[bPos]);
					cPlayed = null;
					bPos = 0;
					return;

				default:
					return;
				}
			case 3:
				switch (a) {
				case Canvas.LEFT:
					doGungButton(-1);
					return;

				case Canvas.RIGHT:
					doGungButton(1);
					return;

				case Canvas.FIRE:
					menuId = 0;
					flagTypeGung.removeAllElements();
					// Gung choices are passed 1-based, matching the `doGung(1)` call used when
					// there is only one choice.
					parent.doGung(bPos + 1);
					cPlayed = null;
					bPos = 0;
					return;

				default:
					return;
				}

			default:
				break;
			}

			break;
		// From the result screen, left or right moves on to the score sheet, and '1' reveals every
		// hand.
		case 2:
			if (a == Canvas.LEFT || a == Canvas.RIGHT) {
				state = 3;
				action = null;
				repaint();
				serviceRepaints();
				return;
			}
			if (key == '1') {
				state = 5;
				repaint();
				serviceRepaints();
				return;
			}

			break;

		case 3:
			if (a == Canvas.LEFT || a == Canvas.RIGHT) {
				parent.nextGame();
			}
			break;

		// Screens 4 and 5 go back on any key, to the table and to the result screen respectively.
		case 4:
			state = 1;
			repaint();
			serviceRepaints();
			break;

		case 5:
			state = 2;
			repaint();
			serviceRepaints();
			break;

		case 6:
		case 7:
		case 10:
		case 20:
		case 30:
			state = 1;
			parent.showMenu();
			break;

		default:
			break;
		}
	}

	public void pickCard(int owner, Card card) {
		cPlayed = null;
		repaint();
		serviceRepaints();
	}

	/**
	 * A non-zero `cPos` is the 1-based winning seat. The chosen image is shown there, and
	 * self-drawn wins use `Manager.showHu` as the image index. The method sleeps 2 seconds on the
	 * calling thread before switching to the result screen with the given details and scores.
	 */
	public void showHu(int cPos, boolean selfDrawn, Vector cards[], Vector s,
			int[] f) {

		if (cPos != 0) {

			if (selfDrawn) {
				action = imgAction[Manager.showHu];
			} else {
				action = imgAction[0];
			}
			actor = cPos - 1;
			noSkip = true;
		} else
			noSkip = false;
		repaint();
		serviceRepaints();
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
		}
		state = 2;
		cPlayed = null;
		scoreDetails = s;
		scores = f;
		repaint();
		serviceRepaints();
	}

	private void drawCard(Graphics g, Card c, int x, int y) {
		drawCard(g, c, x, y, false);
	}

	/**
	 * When `inHand` is false, a lifted card is drawn 3 pixels higher inside a 2-pixel highlight;
	 * table, meld and discard drawing pass true to ignore lifting. A null card is drawn as a back.
	 */
	private void drawCard(Graphics g, Card c, int x, int y, boolean inHand) {
		if (c != null && !inHand && c.lifted)
			y -= 3;
		if (c != null) {
			int index = c.imgIndex;
			// Gold cards get the gold mark overlaid at (x+1, y+10).
			if (c.suit != SUIT_FLOWER)
				if (c.gold) {
					g.drawImage(imgCard[index], x, y, Graphics.TOP
							| Graphics.LEFT);
					g.drawImage(gold, x + 1, y + 10, Graphics.TOP
							| Graphics.LEFT);
				} else {
					g.drawImage(imgCard[index], x, y, Graphics.TOP
							| Graphics.LEFT);
				}
			else
				g.drawImage(imgFlower[index - 42 + 8], x, y, Graphics.TOP
						| Graphics.LEFT);
		} else {
			g.drawImage(imgCardBack, x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (c != null && !inHand && c.lifted) {
			g.setColor(0xFFCC00);
			for (int k = 0; k < 2; k++) {
				g.drawRect(x - k, y - k, imgCardWidth - 2 + 2 * k, imgCardHeight
						- 2);
			}
			g.setColor(0);
		}
	}

	/**
	 * Stores the discard and its 0-based seat so paint draws it at `playedPos`, and clears the
	 * action image.
	 */
	public void playedCard(int cPlayer, Card c) {
		action = null;
		player = cPlayer - 1;
		cPlayed = c;

		repaint();
		serviceRepaints();
	}

	/**
	 * Wraps the cursor over the gung choices. A direction of 0 just repaints at the current
	 * position.
	 */
	private void doGungButton(int direction) {
		bPos += direction;
		if (bPos >= flagTypeGung.size())
			bPos = 0;
		if (bPos < 0)
			bPos = flagTypeGung.size() - 1;
		repaint();
		serviceRepaints();
	}

	/**
	 * Finds the selected card's index in the hand, steps it with wrap-around, and moves the lifted
	 * flag to the new card. `cSelected` must already be set, as `playCard` does.
	 */
	private void doMoveCursor(int direction) {
		MyVector cards = logic.myCards;
		int n = cards.size();
		int cPos = cards.indexOf(cSelected);
		cPos += direction;
		if (cPos >= n)
			cPos = 0;
		if (cPos < 0)
			cPos = n - 1;
		cSelected.lifted = false;
		cSelected = (Card) cards.elementAt(cPos);
		cSelected.lifted = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Sets `flagGungSpecial` to true and clears it if any option's suit and value have not been
	 * offered yet this hand. New options are recorded in `gungCards`. The menu opens on the gung
	 * button at once only when something new was offered; otherwise the player must press '3'.
	 */
	public void mjGung(Vector cl) {
		flagTypeGung = cl;
		flagGungSpecial = true;
		for (int i = 0; i < cl.size(); i++) {
			Card c = (Card) cl.elementAt(i);
			if (Player.findCard(gungCards, c.suit, c.value) == null) {
				flagGungSpecial = false;
				gungCards.addElement(c);
			}
		}

		flagAction[1] = true;
		if (!flagGungSpecial) {
			menuId = 1;
			bPos = 1;
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * Starts the local turn by lifting the last card of the hand as the default selection and
	 * unlifting any earlier one.
	 */
	public void playCard() {
		myTurn = true;
		if (cSelected != null)
			cSelected.lifted = false;
		cSelected = (Card) logic.myCards.lastElement();
		cSelected.lifted = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Binds the controller for the new hand and resets the screen, popup, turn, discard, action
	 * image, button flags and offered-gung record.
	 */
	public void nextGame(Controller logic) {
		this.logic = logic;
		state = 1;
		menuId = 0;
		cPos = 0;
		myTurn = false;
		cPlayed = null;
		action = null;
		for (int i = 0; i < 4; i++)
			flagAction[i] = false;
		gungCards.removeAllElements();
		repaint();
		serviceRepaints();

	}

	/**
	 * A `bPos` of -1 means nothing is highlighted yet. The cursor skips null combinations, so at
	 * least one must be non-null. The highlighted combination's cards 1 and 2 are lifted.
	 */
	private void doEatButton(int direction) {
		if (bPos != -1) {
			flagTypeEat[bPos][1].lifted = false;
			flagTypeEat[bPos][2].lifted = false;
		}
		do {
			bPos += direction;
			if (bPos > 2)
				bPos = 0;
			if (bPos < 0)
				bPos = 2;
		} while (flagTypeEat[bPos] == null);
		flagTypeEat[bPos][1].lifted = true;
		flagTypeEat[bPos][2].lifted = true;
		repaint();
		serviceRepaints();
	}

	// button order: hu, gung, pong, eat, skip
	private void doButton(int button) {
		switch (button) {
		case 0:
			myTurn = false;
			parent.doHu();
			cPlayed = null;
			break;

		case 1:
			// A single gung choice is sent at once and the hand selection is cleared; otherwise
			// the card chooser opens at the current cursor.
			if (flagTypeGung.size() == 1) {
				flagTypeGung.removeAllElements();
				parent.doGung(1);
				if (cSelected != null) {
					cSelected.lifted = false;
					cSelected = null;
				}
				cPlayed = null;
			} else {
				menuId = 3;
				doGungButton(0);
			}
			break;

		case 2:
			parent.doPong(cPlayed);
			cPlayed = null;
			break;

		case 3:
			// With one eat combination it is sent directly; otherwise the chooser opens with
			// `bPos` at -1 so that stepping by 1 lands on the first non-null slot.
			if (eatNum == 1) {
				parent.doEat(cPlayed, flagTypeEat[eatEn]);
				cPlayed = null;
			} else {
				menuId = 2;
				bPos = -1;
				doEatButton(1);
			}
			break;

		case 4:
			parent.noAction();
			break;
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * Enables button n and opens the menu. The cursor moves to n only if hu was not already
	 * enabled, so hu keeps the cursor; for example, pong offered after hu leaves it on hu.
	 */
	public void mjAction(int n) {
		boolean b = flagAction[0];
		flagAction[n] = true;
		menuId = 1;
		if (!b)
			bPos = n;
	}

	/**
	 * The eat button takes the cursor only when neither hu nor pong is enabled; unlike the other
	 * notifiers, this one does not repaint.
	 */
	public void mjEat(Card[][] f) {
		eatNum = 0;
		for (int i = 0; i < 3; i++) {
			if (f[i] != null) {
				eatEn = i;
				eatNum++;
			}
		}
		flagTypeEat = f;
		flagAction[3] = true;
		menuId = 1;
		if (!flagAction[0] && !flagAction[2])
			bPos = 3;

	}

	/**
	 * `cPos` is a 1-based seat and `act` indexes the nine loaded action images.
	 */
	public void showAction(int cPos, int act) {
		action = imgAction[act];
		actor = cPos - 1;
		repaint();
		serviceRepaints();
	}

}
