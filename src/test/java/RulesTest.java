/*
 * Checks card numbering, the deck's gold cards, hand tests for hu, self-drawn hu, youjin, tricks
 * and claims, the hu lock, the computer seat's choices and scoring by calling Controller,
 * Computer, Manager and MainGame directly. Hands are built with GameTest.cards, and holding puts
 * one into a fresh Controller as its own hand. Some tests set static fields of Manager and
 * MainGame; seatOneClaimChecks restores Manager.shuangYou in a finally block.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules that the jobs rest on, called on the classes directly.
 */
public class RulesTest {

	static MyVector cards(String spec) {
		return GameTest.cards(spec);
	}

	static Card card(String spec) {
		return (Card) cards(spec).firstElement();
	}

	static Controller holding(String spec) {
		Controller p = new Controller();
		p.myCards = cards(spec);
		return p;
	}

	@Test
	public void cardsAreNumberedBySuitValueGroupAndImage() {
		// Each row gives an id and the suit, value, group and image it must produce; id 136 is
		// suit 4 value 7 but group 10, and ids 137 to 144 fall in suit 5.
		int[][] cases = { // index, suit, value, group, image
				{ 1, 1, 1, 1, 0 }, { 36, 1, 9, 1, 8 }, { 37, 2, 1, 2, 9 }, { 108, 3, 9, 3, 26 },
				{ 109, 4, 1, 4, 27 }, { 136, 4, 7, 10, 33 }, { 137, 5, 1, 5, 34 }, { 144, 5, 4, 5, 41 } };
		for (int[] e : cases) {
			Card c = new Card(e[0]);
			assertArrayEquals(e, new int[] { c.index, c.suit, c.value, c.group, c.imgIndex });
		}
	}

	@Test
	public void theGoldCardIsChosenAndTheWhiteDragonsTakeItsPlace() throws Exception {
		Manager m = new Manager(null);
		Vector deck = (Vector) GameTest.get(m, "deck");
		// A Manager built without a host still fills its deck with all 143 cards.
		assertEquals(143, deck.size());
		// A plain card with the gold card's image, at four ids per image plus one, to compare the
		// non-gold image 33 cards against.
		Card face = new Card(Manager.goldImageIndex * 4 + 1);
		int gold = 0, standIns = 0;
		for (Object o : deck) {
			Card c = (Card) o;
			if (c.gold) {
				gold++;
				assertEquals(Manager.goldImageIndex, c.imgIndex);
				assertEquals(10, c.group);
			} else if (c.imgIndex == 33) {
				// Non-gold cards with image 33 must take the gold face's suit, value and group.
				standIns++;
				assertArrayEquals(new int[] { face.suit, face.value, face.group },
						new int[] { c.suit, c.value, c.group });
			}
		}
		assertEquals(3, gold);
		// The test expects four such cards unless the gold face is itself in group 10, and then
		// none.
		assertEquals(face.group == 10 ? 0 : 4, standIns);
		// Each Manager built in this class is destroyed at the end of its test.
		m.destroy();
	}

	@Test
	public void huNeedsSetsAndOnePairWithNoGold() {
		// Four sets plus the pair of 5s make hu; a 6 leaves no pair, and a hand holding a gold
		// card is refused.
		assertTrue(holding("2123456789 3123 35 4333").checkForHu(card("35")));
		assertFalse(holding("2123456789 3123 35 4333").checkForHu(card("36")));
		assertFalse(holding("01 2123456789 3123 4333").checkForHu(card("31")));
	}

	@Test
	public void selfDrawnHuCountsGoldAsAnyCard() {
		Player p = new Controller();
		// The second argument equals the gold count of each hand; gold fills some gaps but not
		// all, as the failing hands show.
		assertTrue(p.checkForZimo(cards("01 2123456789 3123 35 4333"), 1));
		assertFalse(p.checkForZimo(cards("01 2123456789 3124 35 4333"), 1));
		assertTrue(p.checkForZimo(cards("011 2123456789 31245 433"), 2));
		assertFalse(p.checkForZimo(cards("011 2123456789 31479 433"), 2));
		assertTrue(p.checkForZimo(cards("0111 2147 3147 4123"), 3));
	}

	@Test
	public void youjinAndShuangYouWaitOnGold() {
		Player p = new Controller();
		// Youjin holds when the cards other than one gold form complete sets; 3124 breaks a set of
		// suit 3.
		assertTrue(p.checkForYoujin(Player.grouping(cards("01 2123456789 3123 4333"))));
		assertFalse(p.checkForYoujin(Player.grouping(cards("01 2123456789 3124 4333"))));
		assertTrue(p.checkForYoujin(Player.grouping(cards("0111 2123456789 31 4333"))));
		assertTrue(p.checkForshuangYou(Player.grouping(cards("011 2123456789 312356"))));
		assertFalse(p.checkForshuangYou(Player.grouping(cards("011 2123456789 31235 41"))));
	}

	@Test
	public void tricksAreRunsAndTrios() {
		Player p = new Controller();
		// The empty hand counts as complete, and runs may share values: 3112233 splits into two
		// runs of 1-2-3, 3122334 into 1-2-3 and 2-3-4.
		String[] good = { "3123", "3111", "3112233", "3122334", "" };
		for (String s : good)
			assertTrue(s, p.checkForTricks(cards(s)));
		String[] bad = { "3124", "3113" };
		for (String s : bad)
			assertFalse(s, p.checkForTricks(cards(s)));
	}

	@Test
	public void seatOneClaimChecks() {
		Controller p = holding("2123 355");
		assertTrue(p.checkForPong(card("35")));
		assertFalse(p.checkForPong(card("36")));
		// A pair of gold cards cannot pong a gold card.
		assertFalse(holding("011").checkForPong(card("01")));
		// A static flag seen by every test, so it is reset in finally even if the assertion fails.
		Manager.shuangYou = true;
		try {
			assertFalse(p.checkForPong(card("35")));
		} finally {
			Manager.shuangYou = false;
		}

		p = holding("2123 3555");
		assertFalse(p.checkForGung(card("21")));
		assertTrue(p.checkForGung(card("35")));
		assertEquals(1, p.getGungType(0));

		p = holding("2123 35555 41");
		// With a pong of East and the fourth East in hand plus four 5s, two own-turn gungs exist;
		// the first reports type 3, the second type 2, and both reach the selector.
		p.pongs1.addElement(card("41"));
		assertTrue(p.checkForGung2());
		assertEquals(3, p.getGungType(0));
		assertEquals(2, p.getGungType(1));
		assertEquals(2, p.getGungSelector().size());
		assertFalse(holding("2123 3555").checkForGung2());

		Card[][] eat = holding("1123 1789").getEatCards(card("11"));
		// The 1 of suit 1 can only start a run (slot 2) and the 9 only end one (slot 0); East
		// cannot be eaten at all.
		assertTrue(eat[0] == null && eat[1] == null && eat[2] != null);
		eat = holding("1123 1789").getEatCards(card("19"));
		assertTrue(eat[0] != null && eat[1] == null && eat[2] == null);
		eat = holding("1123 41").getEatCards(card("41"));
		assertTrue(eat[0] == null && eat[1] == null && eat[2] == null);
	}

	@Test
	public void aSkippedHuStaysLockedUntilTheLockingSeatsTurnComesRound() {
		Controller p = holding("2123456789 3123 355 411");
		Card east = card("41");
		// Seat 4's East is played and skipped, locking hu; seat 3's discard keeps the lock and
		// seat 4's next discard lifts it.
		p.playCard(4, east);
		p.setHuLocked();
		assertFalse(p.checkForHu(east));
		p.playCard(3, card("19"));
		assertFalse(p.checkForHu(east));
		p.playCard(4, card("19"));
		assertTrue(p.checkForHu(east));
	}

	@Test
	public void computerThrowsALoneHonourFirstAndClaimsOnlyToBetterItsSuit() throws Exception {
		Computer ai = new Computer(null, 1, cards("1159 2123 41"), new MyVector(), 0);
		// findCardToPlay is private, so it is called by reflection; the East, alone among the
		// hand, is the card chosen.
		Method choose = Computer.class.getDeclaredMethod("findCardToPlay");
		choose.setAccessible(true);
		assertSame(ai.myCards.lastElement(), choose.invoke(ai));

		// A pair of 5s of suit 2 gives pong, and a hand that the 5 completes gives hu.
		assertEquals(Action.PONG, new Computer(null, 1, cards("2123 255 39"), new MyVector(), 0)
				.checkForAction(card("25")));
		assertEquals(Action.HU, new Computer(null, 1, cards("2345567"), new MyVector(), 0)
				.checkForAction(card("25")));

		// The 4 and 6 of suit 1 around the 5 make the eat and are returned as the action cards; a
		// hand already holding 4, 5 and 6 makes no eat.
		ai = new Computer(null, 1, cards("1146 2123"), new MyVector(), 0);
		assertTrue(ai.checkForEat(card("15")));
		assertEquals("1:4 1:6", GameTest.values(ai.getActionCards()));
		assertFalse(new Computer(null, 1, cards("1456"), new MyVector(), 0).checkForEat(card("15")));
	}

	@Test
	public void countscoreIsZeroSumAndTheDealerPaysDouble() {
		MainGame g = new MainGame();
		// Only the last column of each seat's row is non-zero.
		MainGame.addScore = new int[][] { { 0, 0, 0, 0, 1 }, { 0, 0, 0, 0, 2 }, { 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 3 } };
		MainGame.winner = 2;
		g.dealer = 2;
		// Both results sum to zero, and seat 3, with no extra points, pays 12 whether the winner
		// or seat 3 itself is dealer.
		assertArrayEquals(new int[] { -9, 24, -12, -3 }, g.countscore(3));
		g.dealer = 3;
		assertArrayEquals(new int[] { -6, 18, -12, 0 }, g.countscore(3));
	}

	@Test
	public void additionalScoreCountsGoldGungsAndFlowersPastThree() {
		Manager m = new Manager(null);
		String[] hands = { "011 2123", "2123", "2123", "01 2123" };
		// Seat 1 gets two gold cards, one gung and one hidden gung; the flower counts are 6, 4, 5
		// and none.
		String[] flowers = { "111111", "1111", "11111", "" };
		for (int i = 0; i < 4; i++)
			m.mjAI[i] = new Computer(m, 1, cards(hands[i]), cards(flowers[i]), 0);
		m.mjAI[0].numGungs = 1;
		m.mjAI[0].numHideGungs = 1;
		int[][] s = m.additionalScore();
		// In each row the last column is the sum of the first four, and the first column equals
		// the number of gold cards held.
		assertArrayEquals(new int[] { 2, 1, 2, 2, 7 }, s[0]);
		assertArrayEquals(new int[5], s[1]);
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1 }, s[2]);
		assertArrayEquals(new int[] { 1, 0, 0, 0, 1 }, s[3]);
		m.destroy();
	}
}
