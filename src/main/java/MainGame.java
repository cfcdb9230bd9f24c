/*
 * Runs a four-seat mahjong-style game as a MIDlet, acting for seat 1 and passing that seat's
 * choices to a Manager. newGame picks a dealer, and nextGame builds a fresh Manager and
 * Controller, deals and shows the Table. Manager calls back the server* methods, which update
 * Controller and draw on Table; the do*, playedCard and noAction methods send seat 1's replies
 * back through sendCommand. Seats run 1 to 4 and per-seat arrays use index seat-1. doHu fills
 * winScores, serverHu adds them to totalScores and saves seat 1's total in the record store
 * "score".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class MainGame extends MIDlet implements Action {
	// -global---------------------------------------------
	private Display display;
	/**
	 * Created once in startApp and reused for every hand, so it must carry no per-hand state of
	 * its own.
	 */
	private Table table;

	/**
	 * Replaced by each nextGame, so getCards, getFlowers and getCardsLeft need a hand to have been
	 * dealt first.
	 */
	private Manager server;
	private Controller mjLogic;
	/**
	 * Running totals per seat; only index 0 (seat 1) is loaded from and saved to the record store.
	 */
	public int[] totalScores = { 100, 100, 100, 100 };

	//---------------------------------------------
	private Menu menu;

	private Vector pausedScreen = new Vector();
	/**
	 * Score changes from the last win, filled by countscore and added to totalScores in serverHu.
	 */
	public int[] winScores = new int[4];
//加入赢的那一方
	public static int winner;
//----------------------------------------------------------
	private boolean myTurn;
	private boolean btnHu;
	/**
	 * One row per seat from Manager.additionalScore; countscore reads only column 4 of each row.
	 */
	public static int[][] addScore = new int[4][5];
	/**
	 * numDeals counts hands in a row that the dealer keeps; numGames counts dealer changes.
	 */
	public int numDeals;
	public int numGames;
	public int dealer;

	public MainGame() {
	}

	protected void startApp() throws MIDletStateChangeException {
		// On resume after pauseApp, the running table or menu stays as it was.
		if (display != null)
			return;
		// Setting display also marks the app as started, which the check above relies on.
		display = Display.getDisplay(this);

		// readStore writes "100" into an empty store, so a first run starts seat 1 at 100.
		totalScores[0] = Integer.parseInt(MainGame.readStore("score", "100", false));

		table = new Table(this);
		menu = new Menu(this, true);

		display.setCurrent(menu);
	}

	protected void pauseApp() {
	}


	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		System.gc();

		notifyDestroyed();
	}

	// ---------------------------------------------

	public void newGame() {
		Random random = new Random();
		// Gives a dealer from 1 to 4; for example nextInt() = -7 gives abs 7, 7 % 4 = 3, plus 1 is
		// seat 4.
		dealer = (Math.abs(random.nextInt()) % 4 + 1);

		nextGame();
	}

	public void nextGame() {

		// server is null only before the first hand, so winScores is cleared from the second hand
		// on and last hand's changes are not carried over.
		if (server != null) {
			server.destroy();

			for (int i = 0; i < 4; i++) {
				winScores[i] = 0;
			}
		}

		// Fresh objects each hand, so Controller's hu flags start unset.
		server = new Manager(this);
		mjLogic = new Controller();

		server.deal();
		display.setCurrent(table);
	}

	public void gamePause(Displayable d) {
		menu.gamePaused();
		display.setCurrent(menu);
	}

	MyVector[] getCards() {
		return server.cardsForPlayer;
	}

	/**
	 * Only eat[1] and eat[2] are sent, as the hand cards that seat 1 melds with the claimed
	 * discard.
	 */
	public void doEat(Card picked, Card[] eat) {
		MyVector s = new MyVector();
		s.addElement(eat[1]);
		s.addElement(eat[2]);
		sendCommand(TABLE_MJ_EAT, new Object[] { new Integer(1), s });
	}

	MyVector[] getFlowers() {
		return server.flowers;
	}


	// store
	public static void writeStore(String name, String data, boolean serial) {
		// serial chooses writeUTF framing (two-byte length, then modified UTF-8) over raw
		// getBytes; readStore must be called with the same flag.
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(name, true);
			byte v[] = null;

			if (!serial)
				v = data.getBytes();
			else {
				ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
				DataOutputStream outDataStream = new DataOutputStream(
						outByteStream);
				outDataStream.writeUTF(data);
				v = outByteStream.toByteArray();
				outByteStream = null;
				outDataStream = null;
			}

			// Only record 1 is used. The first record added to a new store gets id 1, so later
			// writes overwrite it. Any exception is swallowed, so a failed write loses data
			// silently; a store left open by it is closed.
			if (r.getNumRecords() != 0)
				r.setRecord(1, v, 0, v.length);
			else
				r.addRecord(v, 0, v.length);

			r.closeRecordStore();
			v = null;
			r = null;
		} catch (Exception e) {
			try {
				if (r != null)
					r.closeRecordStore();
			} catch (Exception e2) {}
		}
	}

	/**
	 * Returns def when the store is empty, and writes def so later reads find it; on an exception
	 * data stays def unless the record had already been decoded.
	 */
	public static String readStore(String name, String def, boolean serial) {
		String data = def;

		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(name, true);
			byte v[] = null;

			if (r.getNumRecords() != 0) {
				v = r.getRecord(1);

				if (!serial)
					data = new String(v);
				else {
					ByteArrayInputStream inByteStream = new ByteArrayInputStream(
							v);
					DataInputStream inDataStream = new DataInputStream(
							inByteStream);
					data = inDataStream.readUTF();
				}
			} else {
				writeStore(name, data, serial);
			}

			r.closeRecordStore();
			v = null;
			r = null;
		} catch (Exception e) {
			try {
				if (r != null)
					r.closeRecordStore();
			} catch (Exception e2) {}
		}

		return data;
	}

	// ---------------------------------------------
	// Sender Sever
	// ---------------------------------------------
	public void serverPong(int pongSeat, Card pongCard, MyVector card) {
		mjLogic.pong(pongSeat, pongCard, card);
		table.showAction(pongSeat, PONG);
	}

	public void doHu() {
		// Seat 1 always wins here, so winner is fixed at 1 for countscore.
		addScore = server.additionalScore();
		
		winner = 1;

		boolean[] d = { mjLogic.pingHu, mjLogic.ziMo, mjLogic.youJin, mjLogic.shuangYou, mjLogic.sanYou };

		// Index order in d: 0 pingHu, 1 ziMo, 2 youJin, 3 shuangYou, 4 sanYou.
		int huType = -1;

		// the last matching hu type wins
		for (int i = 0; i < d.length; i++) {
			if (d[i])
				huType = i;
		}

		// Types 1 to 4 give showHu 4 to 7, for example youJin (2) gives 5; pingHu alone or no type
		// leaves showHu unchanged.
		if (huType >= 1 && huType <= 4)
			Manager.showHu = 3 + huType;

		if ((huType == 1 || huType == 2) && mjLogic.gunging == true)		
			Manager.showHu = 8;

		// Element 0 of the result holds the base score under the key "score".
		MyVector message = mjLogic.getScores(dealer, huType);
		winScores = countscore(((Integer) ((Hashtable) message.elementAt(0))
				.get("score")).intValue());

		sendCommand(TABLE_MJ_HU, new Object[] { new Integer(1), message });
	}

	public void serverOpenGung(int gungSeat, Card gungCard, MyVector card) {
		mjLogic.openGung(gungSeat, gungCard, card);
		table.showAction(gungSeat, GUNG);
	}

	public void serverHideGung(int gungSeat, MyVector card) {
		mjLogic.hideGung(gungSeat, card);
		table.showAction(gungSeat, GUNG);
	}

	// --- Player Message ---
	public void serverEat(int eatSeat, Card eatCard, MyVector card) {
		mjLogic.eat(eatSeat, eatCard, card);
		table.showAction(eatSeat, EAT);
	}

	public void serverDeal(MyVector myCards, MyVector myFlowers) {
		// Game State
		myCards = myCards.copy();
		mjLogic.myFlowers = myFlowers.copy();
		mjLogic.myCards = myCards;
		table.nextGame(mjLogic);
	}
	
	private void sendCommand(int action) {
		sendCommand(action, null);
	}

	private void sendCommand(int action, Object[] param) {
		server.receiveAction(action, param);
	}

	// -----------------------------------------------------
	public void showMenu() {
		display.setCurrent(menu);
	}
	
    public boolean serverPlayedCard(int someone, Card what, boolean aiClaims) {
      	// True when seat 1 is offered any claim; hu, pong and gung are checked in turn, so several
      	// offers can show at once.
      	boolean shouldAsk = false; 

		if (someone != 1) {
			btnHu = mjLogic.checkForHu(what);
			if (btnHu == true) {
				mjLogic.pingHu = true;
				table.mjAction(HU);
				shouldAsk = true;
			}

			if (mjLogic.checkForPong(what)) {
				table.mjAction(PONG);
				shouldAsk = true;
			}

			if (mjLogic.checkForGung(what) == true) {
				table.mjGung(mjLogic.getGungSelector());
				shouldAsk = true;
			}

			// Eating is offered only on a discard from the seat just before seat 1, and only when no
			// computer seat claims it.
			if (aiClaims == false && Controller.prevSeat(someone) == 1) {
				Card[][] c = mjLogic.getEatCards(what);
				if (c[0] != null || c[1] != null || c[2] != null) {
					table.mjEat(c);
					shouldAsk = true;
				}
			}
		}

		// The discard is recorded only after the checks, which therefore test the hand without it.
		mjLogic.playCard(someone, what);
		table.playedCard(someone, what);

		return shouldAsk;
	}

	public void doGung(int gc) {
		Manager.showHu = 8;
		// gc is the one-based choice from the gung selector; Controller's lists are zero-based.
		sendCommand(TABLE_MJ_GUNG, new Object[] {
				new Integer(1),
				new Integer(mjLogic.getGungType(gc - 1)),
				mjLogic.getGungCards(gc - 1)
		});			
	}

	public int getGameCount() {
		// Gives 1 to 4 and wraps; for example numGames 5 gives 2.
		return (numGames % 4) + 1;
	}

	public void exit() {
		System.gc();

		notifyDestroyed();
	}



	public void serverAddToPong(int pongSeat, MyVector card) {
		mjLogic.addToPong(pongSeat, card);
		table.showAction(pongSeat, GUNG);
	}

	int getCardsLeft() {
		return server.cardsLeft();
	}

	public void showBoard() {
		Table.state = 7;

		pausedScreen.addElement(menu);
		display.setCurrent(table);
	}

	// ----------------------------------------------

	public void playedCard(Card card) {
		myTurn = false;
		sendCommand(TABLE_PLAYED_CARD, new Object[] { new Integer(1), card });
	}

	public void gameResume() {
		display.setCurrent(table);
	}

	public void serverPick(int someone, Card card) {
		mjLogic.pickCard(someone, card);

		// Flowers go into Controller but are not drawn as a picked card.
		if (!card.isFlower())
			table.pickCard(someone, card);

		if (someone == 1 && !card.isFlower()) {

			// With shuangYou, the first hand card is dropped from a copy and the rest regrouped to
			// test for sanYou; hu is offered either way.
			if (mjLogic.shuangYou) {
				MyVector tempmyCards = mjLogic.myCards.copy(); 
				tempmyCards.removeElementAt(0);
				MyVector[] tempclusters = Player.grouping(tempmyCards); 

				if (mjLogic.checkForshuangYou(tempclusters))
					mjLogic.sanYou = true;
				table.mjAction(HU);
			} else

			if (mjLogic.youJin) {
				table.mjAction(HU);
			} else {
				// A null card checks the hand as it stands after the draw; in the two branches
				// above btnHu keeps its value from the last check.
				btnHu = mjLogic.checkForHu(null);
			}

			if (btnHu) {
				mjLogic.ziMo = true;
				table.mjAction(HU);
			}
		}
	}

	public void noAction() {
		// Outside seat 1's own turn the pass answers a discard, so Manager is told to go on with
		// play.
		if (myTurn == false) {
			sendCommand(TABLE_CONF_PLAY);
		}

		// A hu offer that seat 1 passed on is locked in Controller.
		if (btnHu)
			mjLogic.setHuLocked();
	}

	public void serverPlay() {
		// A gung chance in hand is offered before the prompt to discard.
		if (mjLogic.checkForGung2())
			table.mjGung(mjLogic.getGungSelector());
		table.playCard();
		myTurn = true;
	}

	public void doPong(Card card) {
		sendCommand(TABLE_MJ_PONG, new Object[] { new Integer(1), mjLogic.getPongCards()});
	}

	public void serverHu(int huSeat, boolean selfDrawn, MyVector handCards) {
		int i = 0;
		do {
			totalScores[i] += winScores[i];
		} while (++i < 4);
		
		MainGame.writeStore("score", "" + totalScores[0], false);
		table.showHu(huSeat, selfDrawn, server.cardsForPlayer, handCards, winScores);

		// huSeat 0 or a dealer win keeps the dealer; otherwise the dealer moves to the previous
		// seat, for example 1 to 4, and the run count resets.
		if (huSeat == 0 || huSeat == dealer) {
			numDeals++;
		} else {
			numGames++;
			numDeals = 0;
			dealer = Controller.prevSeat(dealer);
		}
	}

	public int[] countscore(int baseScore) {		
		// ls, lls and llls are the three other seats, found by stepping back from the winner.
		int winnerS = winner;
		int ls = prevSeat(winnerS);
		int lls = prevSeat(ls);
		int llls = prevSeat(lls);

		int[] addbaseScore = new int[4];

		if (winnerS == dealer) {

			// A dealer win takes twice the base from each of three losers, so 6 times base, plus
			// three times the winner's extra.
			addbaseScore[winnerS - 1] = baseScore * 6 + addScore[winnerS - 1][4] * 3;

			// Each loser pays base times its rate plus the winner's extra, and gains or loses 2
			// times its own extra minus the other two; the extra terms cancel, so the four results
			// sum to zero.
			addbaseScore[ls - 1] = 2 * addScore[ls - 1][4] - addScore[lls - 1][4] - addScore[llls - 1][4] - (baseScore * 2 + addScore[winnerS - 1][4]);

			addbaseScore[lls - 1] = 2 * addScore[lls - 1][4] - addScore[ls - 1][4] - addScore[llls - 1][4] - (baseScore * 2 + addScore[winnerS - 1][4]);

			addbaseScore[llls - 1] = 2 * addScore[llls - 1][4] - addScore[ls - 1][4] - addScore[lls - 1][4] - (baseScore * 2 + addScore[winnerS - 1][4]);
		} else {
			addbaseScore[winnerS - 1] = baseScore * 4 + addScore[winnerS - 1][4] * 3;
			int la = 1;
			int lla = 1;
			int llla = 1;

			// the dealer pays double
			if (ls == dealer) {
				la = 2;
			}
			if (lls == dealer) {
				lla = 2;
			}
			if (llls == dealer) {
				llla = 2;
			}

			addbaseScore[ls - 1] = 2 * addScore[ls - 1][4] - addScore[lls - 1][4] - addScore[llls - 1][4] - (baseScore * la + addScore[winnerS - 1][4]);		

			addbaseScore[lls - 1] = 2 * addScore[lls - 1][4] - addScore[ls - 1][4] - addScore[llls - 1][4] - (baseScore * lla + addScore[winnerS - 1][4]);

			addbaseScore[llls - 1] = 2 * addScore[llls - 1][4] - addScore[ls - 1][4] - addScore[lls - 1][4] - (baseScore * llla + addScore[winnerS - 1][4]);

		}

		return addbaseScore;

	}

	public int prevSeat(int s) {
		if (s == 1)
			return 4;
		else
			return s - 1;
	}

	public void showHelp() {
		// Table reads the static state to choose its view; the siblings below use 10, 20 and 30
		// the same way.
		Table.state = 6;

		pausedScreen.addElement(menu);
		display.setCurrent(table);
	}

	public void showRuler() {
		Table.state = 10;

		pausedScreen.addElement(menu);
		display.setCurrent(table);
	}

	public void showBasicscores() {
		Table.state = 20;

		pausedScreen.addElement(menu);
		display.setCurrent(table);
	}

	public void showAddiscores() {
		Table.state = 30;

		pausedScreen.addElement(menu);
		display.setCurrent(table);
	}
}
