/*
 * Drives the whole MainGame MIDlet inside MicroEmulator's headless host and checks each screen and
 * hand through the state it leaves behind. Each test calls start, which boots the host and waits
 * for the menu, then sends key codes through the display. Each key is followed by settle, which
 * flushes the event thread and waits until the server and each computer seat sit blocked with no
 * queued messages. Private fields are read by reflection through get, so assertions see the live
 * Manager, Controller and Table. arrange overwrites a freshly dealt hand so a test can replay a
 * chosen position from seat 1.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * One test a job, each driving MainGame in MicroEmulator's headless host with the phone's keys.
 */
public class GameTest {
	/** Hands two cards from a win: seats 4 and 3 throw East, then seat 2 throws a 5 of suit 1. */
	static final String SEAT2 = "2123456789 312 399 455 15", SEAT3 = "2123456789 3123 399 46 41",
			SEAT4 = SEAT3;
	/** The cards that seats 4, 3 and 2 draw on the first round. */
	static final String WALL = "3999 ";

	/**
	 * Set by start and again by the restart test; every helper reaches the MIDlet through it, so
	 * it must point at the running instance.
	 */
	static MainGame game;

	// ---- the host ----

	static void start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "MainGame" });
		game = (MainGame) MIDletBridge.getCurrentMIDlet();
		// The first screen is polled for rather than read at once.
		until(() -> current() instanceof Menu);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
	}

	static Object current() {
		return display().getCurrent();
	}

	static void key(int code) throws Exception {
		display().keyPressed(code);
		settle();
	}

	static void press(int gameAction) throws Exception {
		// Game actions are mapped through the current canvas's own key codes, so the current
		// screen must be a Canvas when this is called.
		key(((Canvas) current()).getKeyCode(gameAction));
	}

	static void onEventThread(Runnable r) throws Exception {
		// A one-slot array lets the lambda set the flag, and the lock makes that write visible to
		// the polling thread.
		final boolean[] done = { false };
		// callSerially runs r after the events already queued, so waiting for it also waits for
		// earlier key events to be handled.
		Display.getDisplay(game).callSerially(() -> {
			r.run();
			synchronized (done) {
				done[0] = true;
			}
		});
		until(() -> {
			synchronized (done) {
				return done[0];
			}
		});
	}

	/** Waits until the key events are handled and the hand waits on seat 1 (or has ended). */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Three idle checks in a row, 50 ms apart, are needed; one busy check resets the count to
		// 0, so a short gap between messages is not taken for the end of a move.
		for (int quiet = 0; quiet < 3; Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// An empty task is queued first so every pending key and paint event has run before
			// idleness is sampled.
			onEventThread(() -> {
			});
			quiet = idle() ? quiet + 1 : 0;
		}
	}

	static boolean idle() throws Exception {
		Manager m = server();
		// Before any hand exists there is no server, so nothing can be moving.
		if (m == null)
			return true;
		// The server counts as busy while its task thread is not parked in WAITING or a message is
		// still queued.
		if (!waiting(get(m, "task")) || ((Vector) get(m, "msgQueue")).size() > 0)
			return false;
		for (Computer ai : m.mjAI)
			if (ai != null && !waiting(get(ai, "task")))
				return false;
		return true;
	}

	static boolean waiting(Object thread) {
		// A thread not yet created counts as waiting; a sleeping or runnable thread counts as
		// busy.
		return thread == null || ((Thread) thread).getState() == Thread.State.WAITING;
	}

	static void until(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Polls every 20 ms and fails the test after 20 seconds.
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Object get(Object o, String name) throws Exception {
		// Walks up from the object's own class so private fields declared in a superclass are
		// found too; the loop has no end test and leaves only by returning or rethrowing.
		for (Class<?> k = o.getClass();; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// The topmost class rethrows the lookup failure, so a misspelled field name fails
				// the test.
				if (k.getSuperclass() == null)
					throw e;
			}
		}
	}

	static Manager server() throws Exception {
		return (Manager) get(game, "server");
	}

	static Controller logic() throws Exception {
		return (Controller) get(game, "mjLogic");
	}

	static Table table() throws Exception {
		return (Table) get(game, "table");
	}

	// ---- laying out a hand ----

	/**
	 * Cards by suit: "2123" is 1, 2 and 3 of suit 2, "41" is East, "0xx" two gold cards.
	 */
	static MyVector cards(String spec) {
		MyVector v = new MyVector();
		// Tokens are split on runs of spaces after trimming; in each token the first digit is the
		// suit and every later character one card, so "2123" gives three cards.
		for (String t : spec.trim().split(" +"))
			for (int i = 1; i < t.length(); i++) {
				int suit = t.charAt(0) - '0';
				// Each value takes four ids inside a suit's block of 36: "2123" gives ids 37, 41
				// and 45, and "41" gives 109. The max lifts suit 0's negative result, such as -35
				// for "01", to 1.
				Card c = new Card(Math.max(1, suit * 36 - 35 + (t.charAt(i) - '1') * 4));
				// Suit 0 cards are turned into gold cards in group 10 with value and index 0,
				// whatever characters follow the 0.
				if (suit == 0) {
					c.gold = true;
					c.group = 10;
					c.value = 0;
					c.index = 0;
				}
				v.addElement(c);
			}
		return v;
	}

	/** Starts the game and deals its first hand. */
	static void deal() throws Exception {
		start();
		press(Canvas.FIRE);
		// The first FIRE ends the splash and the second picks the menu's first entry, which starts
		// the game.
		press(Canvas.FIRE);
	}

	/**
	 * Deals a new hand with seat 1 as dealer, then lays out the four hands and the next cards of
	 * the wall, and hands seat 1 its cards as the deal does.
	 */
	static void arrange(String seat1, String seat2, String seat3, String seat4, String wall)
			throws Exception {
		// Seat 1 is made dealer before nextGame, so it is the seat dealt 17 cards.
		game.dealer = 1;
		onEventThread(game::nextGame);
		// The new server must be quiet before its vectors are edited, or a computer seat could act
		// on the real deal.
		settle();
		Manager m = server();
		String[] hands = { seat1, seat2, seat3, seat4 };
		// Each hand is replaced and sorted as a dealt hand would be, and flowers are cleared so
		// none are left from the real deal; the wall spec is then put at the front of the deck so
		// those cards are drawn next.
		for (int i = 0; i < 4; i++) {
			m.cardsForPlayer[i].removeAllElements();
			m.cardsForPlayer[i].append(cards(hands[i]));
			Controller.sortCards(m.cardsForPlayer[i]);
			m.flowers[i].removeAllElements();
		}
		((MyVector) get(m, "deck")).addAll(0, cards(wall));
		// Seat 1's cards are handed over and play starts on the event thread, as in the real deal,
		// only after all editing is done.
		onEventThread(() -> {
			game.serverDeal(m.cardsForPlayer[0], m.flowers[0]);
			game.serverPlay();
		});
		settle();
	}

	static int menuId() throws Exception {
		return (Integer) get(table(), "menuId");
	}

	static String offered() throws Exception {
		// One flag per claim shown to seat 1; in these tests the first four slots line up with hu,
		// gung, pong and eat.
		return Arrays.toString((boolean[]) get(table(), "flagAction"));
	}

	static String values(Vector cards) {
		String s = "";
		for (int i = 0; i < cards.size(); i++)
			s += ((Card) cards.elementAt(i)).suit + ":" + ((Card) cards.elementAt(i)).value + " ";
		return s.trim();
	}

	// ---- the jobs ----

	@Test
	public void startShowsTheSplashThenAMenuThatWrapsRound() throws Exception {
		start();
		Menu menu = (Menu) current();
		assertEquals(false, get(menu, "splashed"));
		// The splash ends by itself; the second start checks that FIRE ends it at once.
		until(() -> (Boolean) get(menu, "splashed"));

		start();
		Menu again = (Menu) current();
		assertEquals(false, get(again, "splashed"));
		press(Canvas.FIRE);
		assertEquals(true, get(again, "splashed"));
		assertSame(again, current());
		// UP from the first entry wraps to entry 6, and DOWN from there wraps back to 0.
		press(Canvas.UP);
		assertEquals(6, get(again, "selected"));
		press(Canvas.DOWN);
		assertEquals(0, get(again, "selected"));
	}

	@Test
	public void startGameDealsAHand() throws Exception {
		start();
		press(Canvas.FIRE);
		// read right after the deal, before a computer seat moves
		final int[] seen = new int[8];
		// Pressed without settle so the runnable below runs right after the deal, before a
		// computer seat can draw or discard.
		display().keyPressed(((Canvas) current()).getKeyCode(Canvas.FIRE));
		// Slots 0 to 3 count each seat's hand, 4 the flowers set aside, 5 cards on the wrong side
		// (a non-flower among flowers or a flower in a hand), 6 gold cards in hands and deck, and
		// 7 the cards left, or -1 if seat 1's hand differs from the server's.
		onEventThread(() -> {
			try {
				Manager m = server();
				Vector deck = (Vector) get(m, "deck");
				for (int i = 0; i < 4; i++) {
					seen[i] = m.cardsForPlayer[i].size();
					seen[4] += m.flowers[i].size();
					for (int j = 0; j < m.flowers[i].size(); j++)
						seen[5] += ((Card) m.flowers[i].elementAt(j)).isFlower() ? 0 : 1;
					for (int j = 0; j < seen[i]; j++) {
						Card c = (Card) m.cardsForPlayer[i].elementAt(j);
						seen[5] += c.isFlower() ? 1 : 0;
						seen[6] += c.gold ? 1 : 0;
					}
				}
				for (int j = 0; j < deck.size(); j++)
					seen[6] += ((Card) deck.elementAt(j)).gold ? 1 : 0;
				seen[7] = logic().myCards.equals(m.cardsForPlayer[0]) ? game.getCardsLeft() : -1;
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so reflection failures are wrapped
				// to fail the test.
				throw new RuntimeException(e);
			}
		});
		assertEquals("flowers out of place", 0, seen[5]);
		assertEquals("gold cards", 3, seen[6]);
		assertEquals(143 - 65 - seen[4] - 8, seen[7]);
		int[] expected = { 16, 16, 16, 16 };
		// Seats count from 1, so dealer 1 sets slot 0; only the dealer holds 17.
		expected[game.dealer - 1] = 17;
		assertArrayEquals(expected, Arrays.copyOf(seen, 4));
		assertTrue(current() instanceof Table);
		assertEquals(1, Table.state);
	}

	@Test
	public void discardMovesTheLiftedCardAndPassesTheTurn() throws Exception {
		deal();
		// WALL ends in a space, so the appended "19" forms its own token and is drawn after WALL's
		// cards.
		arrange("1123 2123456789 33578 44", SEAT2, SEAT3, SEAT4, WALL + "19");
		MyVector hand = logic().myCards;
		assertTrue(((Card) hand.lastElement()).lifted);
		// RIGHT from the last card wraps to the first, and two LEFTs from the first wrap to the
		// last and then to index 15.
		press(Canvas.RIGHT);
		assertTrue(((Card) hand.firstElement()).lifted);
		assertFalse(((Card) hand.lastElement()).lifted);
		press(Canvas.LEFT);
		press(Canvas.LEFT);
		Card thrown = (Card) hand.elementAt(15);
		assertTrue(thrown.lifted);

		int fire = ((Canvas) current()).getKeyCode(Canvas.FIRE);
		// Both presses are sent before settling and together throw the lifted card; settle returns
		// once play is back on seat 1, whose hand is 17 again.
		display().keyPressed(fire);
		display().keyPressed(fire);
		settle();
		assertEquals(17, hand.size());
		assertFalse(hand.contains(thrown));
		assertEquals("3:8 4:1 4:1 1:5", values(logic().sea));
		assertSame(thrown, logic().sea.firstElement());
	}

	@Test
	public void seatOneClaimsAnotherSeatsDiscard() throws Exception {
		deal();
		// pong on seat 4's East
		arrange("2123456789 3123 357 411 44", SEAT2, SEAT3, SEAT4, WALL);
		press(Canvas.FIRE);
		// Seat 1 holds two Easts, so pong is the only claim offered.
		assertEquals("[false, false, true, false, true]", offered());
		press(Canvas.FIRE);
		assertEquals("4:1 4:1 4:1", values((Vector) logic().tricks[0].firstElement()));
		assertEquals(14, logic().myCards.size());

		// open gung on it
		arrange("2123456789 313 357 4111 44", SEAT2, SEAT3, SEAT4, WALL);
		press(Canvas.FIRE);
		assertEquals("[false, true, true, false, true]", offered());
		press(Canvas.FIRE);
		assertEquals("4:1 4:1 4:1 4:1", values((Vector) logic().tricks[0].firstElement()));
		assertEquals(14, logic().myCards.size());

		// eat seat 2's 5 of suit 1, choosing the middle of three ways
		arrange("13467 2123456789 3123 44", SEAT2, SEAT3, SEAT4, WALL);
		press(Canvas.FIRE);
		assertEquals("[false, false, false, true, true]", offered());
		press(Canvas.FIRE);
		assertEquals(2, menuId());
		// Eating the 5 with 3, 4, 6 and 7 of suit 1 allows 3-4-5, 4-5-6 and 5-6-7; RIGHT moves to
		// the middle way, so 3 and 7 stay in hand.
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("1:4 1:5 1:6", values((Vector) logic().tricks[0].firstElement()));
		assertEquals("1:3 1:7", values(logic().getCardsForGroup(logic().myCards, (Card) cards("11").firstElement())));

		// hu on seat 4's East
		arrange("2123456789 3123 355 411 44", SEAT2, SEAT3, SEAT4, WALL);
		press(Canvas.FIRE);
		assertEquals("[true, false, true, false, true]", offered());
		press(Canvas.FIRE);
		// State 2 is the result screen; winning off a discard gives seat 1 six points and costs
		// each other seat two.
		assertEquals(2, Table.state);
		assertEquals(1, MainGame.winner);
		assertArrayEquals(new int[] { 6, -2, -2, -2 }, game.winScores);

		// skipped, the hu is locked: seat 3's East offers only the pong
		arrange("2123456789 3123 355 411 44", SEAT2, SEAT3, SEAT4, WALL);
		press(Canvas.FIRE);
		// LEFT moves off hu and FIRE skips it, which locks hu, so seat 3's later East offers only
		// pong.
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		assertEquals("[false, false, true, false, true]", offered());
		assertEquals("4:4 4:1", values(logic().sea));
	}

	@Test
	public void seatOneGungsAndWinsOnItsOwnTurn() throws Exception {
		deal();
		arrange("1123 2123 29999 3357 4111 44", SEAT2, SEAT3, SEAT4, WALL);
		// the hidden gung offered with the deal is skipped
		assertEquals("[false, true, false, false, true]", offered());
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		// seat 4's East: pong rather than gung
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		// both gungs were offered before, so only the prompt shows until 3 is pressed
		assertEquals(true, get(table(), "flagGungSpecial"));
		assertEquals(0, menuId());
		key('3');
		press(Canvas.FIRE);
		assertEquals(3, menuId());
		press(Canvas.FIRE);
		assertEquals("4:1 4:1 4:1 4:1", values((Vector) logic().tricks[0].firstElement()));
		assertEquals(true, get(table(), "flagGungSpecial"));
		key('3');
		press(Canvas.FIRE);
		// The second trick is the hidden gung of four 9s of suit 2, marked hidden, which leaves 11
		// cards in hand.
		Vector hidden = (Vector) logic().tricks[0].elementAt(1);
		assertEquals("2:9 2:9 2:9 2:9", values(hidden));
		assertTrue(((Card) hidden.firstElement()).hidden);
		assertEquals(11, logic().myCards.size());

		// self-drawn hu with the last card of the round
		arrange("2123456789 3123 35 4333 44", SEAT2, SEAT3, SEAT4, WALL + "35");
		press(Canvas.FIRE);
		assertEquals("[true, false, false, false, true]", offered());
		// fire again while the hu shows: the hand is over, nothing is discarded
		int fire = ((Canvas) current()).getKeyCode(Canvas.FIRE);
		// Two FIREs go in back to back; the hu ends the hand on the first, so the second must not
		// discard and the hand stays at 17.
		display().keyPressed(fire);
		key(fire);
		assertEquals(2, Table.state);
		assertEquals(17, logic().myCards.size());
		assertTrue(logic().ziMo);
		// A self-drawn win pays 12 to seat 1 and takes 4 from each other seat; the dealer keeps
		// the deal and the deal count rises to 1.
		assertArrayEquals(new int[] { 12, -4, -4, -4 }, game.winScores);
		assertEquals(1, game.dealer);
		assertEquals(1, game.numDeals);
	}

	@Test
	public void keyOneShowsTheOtherSeatsUntilAnyKey() throws Exception {
		deal();
		arrange("1123 2123456789 33579 44", SEAT2, SEAT3, SEAT4, WALL);
		// Key 1 switches to state 4; any key returns to state 1 with the hand unchanged.
		key('1');
		assertEquals(4, Table.state);
		press(Canvas.FIRE);
		assertEquals(1, Table.state);
		assertEquals(17, logic().myCards.size());
	}

	@Test
	public void aHandWonByAComputerSeatEndsWithResultAndScoreTable() throws Exception {
		deal();
		arrange("1123 2123456789 33579 44", SEAT2, SEAT3, "2123456789 3123 399 466", "46");
		// Seat 4 wins once seat 1 throws; seat 1, the dealer, pays 4 and the others 2, totals move
		// from 100 each, seat 1's total is kept in the store, and the deal passes to seat 4 with
		// the count reset to 0.
		press(Canvas.FIRE);
		assertEquals(2, Table.state);
		assertEquals(4, MainGame.winner);
		assertArrayEquals(new int[] { -4, -2, -2, 8 }, game.winScores);
		assertArrayEquals(new int[] { 96, 98, 98, 108 }, game.totalScores);
		assertEquals("96", MainGame.readStore("score", "", false));
		assertEquals(4, game.dealer);
		assertEquals(0, game.numDeals);

		// the whole result screen is drawn, down to seat 4's mark
		Image frame = Image.createImage(128, 128);
		table().paint(frame.getGraphics());
		int[] pixel = new int[1];
		frame.getRGB(pixel, 0, 1, 110, 40, 1, 1);
		// Only the RGB bits are compared, so the alpha in the returned pixel does not matter.
		assertEquals(0xFF9933, pixel[0] & 0xFFFFFF);

		Manager hand = server();
		// Key 1 gives state 5, FIRE returns to state 2, RIGHT gives state 3, and LEFT starts the
		// next hand: state 1, a new Manager and win scores cleared to zero.
		key('1');
		assertEquals(5, Table.state);
		press(Canvas.FIRE);
		assertEquals(2, Table.state);
		press(Canvas.RIGHT);
		assertEquals(3, Table.state);
		press(Canvas.LEFT);
		assertEquals(1, Table.state);
		assertNotSame(hand, server());
		assertArrayEquals(new int[4], game.winScores);

		// seat 4 pongs holding three gold cards and no youjin discard: it discards from its hand
		arrange("1123 2123456789 33579 41", SEAT2, SEAT3, "0xxx 411 1159 2159 3159 42 43", WALL);
		press(Canvas.FIRE);
		// Seat 4 pongs seat 1's East and discards from its own 13 cards.
		assertEquals(13, server().mjAI[3].myCards.size());
		assertEquals("4:2 4:1 1:5", values(logic().sea));
	}

	@Test
	public void aDrawnHandLeavesScoresAndDealer() throws Exception {
		deal();
		arrange("1123 2123456789 33579 44", SEAT2, SEAT3, SEAT4, WALL);
		Vector deck = (Vector) get(server(), "deck");
		// setSize cuts from the end, so keeping the reserved count plus three leaves only the
		// three WALL cards at the front to draw, and the hand runs out drawn.
		deck.setSize(3 + (Integer) get(server(), "reserved"));
		press(Canvas.FIRE);
		assertEquals(2, Table.state);
		// After a drawn hand every total stays at 100, the dealer keeps the deal and the count
		// goes to 1.
		assertEquals(false, get(table(), "noSkip"));
		assertArrayEquals(new int[] { 100, 100, 100, 100 }, game.totalScores);
		assertEquals(1, game.dealer);
		assertEquals(1, game.numDeals);
	}

	@Test
	public void aSoftKeyPausesAndResumeReturnsToTheHand() throws Exception {
		deal();
		arrange("1123 2123456789 33579 44", SEAT2, SEAT3, SEAT4, WALL);
		Manager hand = server();
		// Key code -6 opens a menu whose first item is resume; choosing it keeps the same Manager
		// and hand.
		key(-6);
		Menu menu = (Menu) current();
		assertEquals("resume", ((Vector) get(menu, "items")).firstElement());
		press(Canvas.FIRE);
		assertTrue(current() instanceof Table);
		assertSame(hand, server());
		assertEquals(17, logic().myCards.size());

		// the host pauses the MIDlet, as for a call, then resumes it
		Object board = current();
		// A host pause and resume must leave the same Table current and the same Manager.
		MIDletBridge.getMIDletAccess(game).pauseApp();
		MIDletBridge.getMIDletAccess(game).startApp();
		settle();
		assertSame(board, current());
		assertSame(board, table());
		assertSame(hand, server());
	}

	@Test
	public void eachTextPageShowsUntilAnyKey() throws Exception {
		start();
		press(Canvas.FIRE);
		// Each step down the menu opens the next text page, states 6, 10, 20 and 30 in menu order,
		// and any key returns to the menu.
		int[] pages = { 6, 10, 20, 30 };
		for (int i = 0; i < pages.length; i++) {
			press(Canvas.DOWN);
			press(Canvas.FIRE);
			assertTrue(current() instanceof Table);
			assertEquals(pages[i], Table.state);
			press(Canvas.FIRE);
			assertTrue(current() instanceof Menu);
		}
	}

	@Test
	public void scoreShowsTheTotalKeptAcrossStarts() throws Exception {
		start();
		MainGame.writeStore("score", "137", false);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// initMIDlet(true) starts a fresh MIDlet, so game is read again; the new instance loads
		// seat 1's total from the store.
		game = (MainGame) MIDletBridge.getCurrentMIDlet();
		until(() -> current() instanceof Menu);
		assertEquals(137, game.totalScores[0]);
		press(Canvas.FIRE);
		// Two UPs from entry 0 wrap to 6 and then 5, the score page in state 7.
		press(Canvas.UP);
		press(Canvas.UP);
		press(Canvas.FIRE);
		assertTrue(current() instanceof Table);
		assertEquals(7, Table.state);
	}

	@Test
	public void leaveDestroysTheMidlet() throws Exception {
		start();
		press(Canvas.FIRE);
		press(Canvas.UP);
		// UP from entry 0 wraps to the last entry; FIRE is sent without settle and the test polls
		// until the current MIDlet is no longer a MainGame.
		display().keyPressed(((Canvas) current()).getKeyCode(Canvas.FIRE));
		until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MainGame));
	}
}
