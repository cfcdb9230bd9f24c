/*
 * Runs one table of a four-seat mahjong game: the constructor builds, shuffles and marks a
 * 144-card deck, then starts a thread that handles actions queued by receiveAction one at a time.
 * Seats are numbered 1 to 4, and seat 1 is the local player, who is served through MainGame; the
 * arrays are indexed by seat minus one. A discard fills action and actionCards with each seat's
 * claim, then nextTurn resolves the claims through doAction or passes play to prevSeat of the
 * discarder, who draws. deal must run before any action arrives, because it creates the Computer
 * objects that every handler uses.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Manager implements Runnable, Action {
	public static boolean shuangYou;
	public static int showHu;
	private MainGame game;
	public Computer mjAI[] = new Computer[4];

	private int whosTurn = 1;
	private int cardPlayer = 1;
	private Card cardPlayed;
	private boolean played;
	private MyVector deck = new MyVector(); // 洗好的牌
	private int reserved = 8; // 保留8张牌
	public MyVector cardsForPlayer[] = new MyVector[4];
	public MyVector flowers[] = new MyVector[4];
	/**
	 * Claim per seat for the current discard (0 when there is none); nextTurn clears it after
	 * every resolution.
	 */
	private int action[] = new int[4];
	private MyVector actionCards[] = new MyVector[4];
	private int actor; // 有可能接牌的玩家

	private Thread task;
	private Vector msgQueue = new Vector();

	public static int goldImageIndex; // 金牌的image index
	public int cardleft;

	public Manager(MainGame g) {
		shuangYou = false;
		game = g;

		// one pack = 144 cards
		int num = 0;
		do {
			Card card = new Card(num + 1);
			deck.addElement(card);
		} while (++num < 144);

		// shuffle the pack
		Random r = new Random();
		int[] p = new int[144];
		num = 0;
		do {
			p[num] = num;
		} while (++num < 144);

		num = 0;
		do {
			// Fisher-Yates shuffle of the index array: step num picks i in [0, 144-num) and swaps
			// it into slot 143-num, so the first step can put any card last.
			int i = Math.abs(r.nextInt()) % (144 - num);
			int temp = p[144 - num - 1];
			p[144 - num - 1] = p[i];
			p[i] = temp;
		} while (++num < 143);

		MyVector v = new MyVector();
		num = 0;
		do {
			v.addElement(deck.elementAt(p[num]));
		} while (++num < 144);
		deck = v;

		// generate gold card，从最后2-11张牌中取
		int base = 2;
		// doubles ranges from 2 to 11, so the gold card is taken from index 133 to 142; for
		// example, random 3 gives doubles 5 and index 139.
		int random = Math.abs(r.nextInt()) % 10;
		int doubles = base + random;
		Card c = (Card) deck.elementAt(144 - doubles);

		// 如果你取到的是花牌，那么就倒推继续从最底下取
		int k;
		// On a flower, the search moves another 2 to 11 cards toward the front, for up to 8 tries;
		// cardleft is set only when a non-flower is found.
		for (k = 0; k < 8; k++) {
			if (c.suit == SUIT_FLOWER) {
				base = 2;
				random = Math.abs(r.nextInt()) % 10;
				doubles = doubles + base + random;
				c = (Card) deck.elementAt(144 - doubles);
			} else {
				this.cardleft = 143;
				break;
			}
		}

		goldImageIndex = c.imgIndex;

		// 如果是狗，那么所有是狗的牌都被视为金牌
		if (c.group == 10) // goldcard = dog
		{
			for (int i = 0; i < 144; i++) {
				Card temp = (Card) deck.elementAt(i);
				if (temp.group == 10) { // dog
					temp.value = 0;
					temp.gold = true;
					temp.index = 0;
				}
			}
			deck.removeElementAt(144 - doubles);
		} else {
			int gcsuit = c.suit;
			int gcvalue = c.value;
			int gcgroup = c.group;
			// 所有gcsuit和gcvalue一样的牌都被视为金牌，(suit==4
			// value==7)的牌被当成对应的具体的牌
			int[] index = new int[4];
			// index keeps the original index of each card that becomes gold, in deck order, so the
			// value-7 word cards can take those indices below in the same order.
			MyVector goldCard = new MyVector();
			MyVector goldSecond = new MyVector();
			int count = 0;
			for (int i = 0; i < 144; i++) {
				Card temp = (Card) deck.elementAt(i);
				if (temp.suit == gcsuit && temp.value == gcvalue) {
					index[count] = temp.index;
					temp.gold = true;
					temp.index = 0;
					temp.group = 10;
					temp.value = 0;
					count++;
				}
			}

			count = 0;
			for (int i = 0; i < 144; i++) {
				Card temp = (Card) deck.elementAt(i);
				if (temp.suit == SUIT_WORD && temp.value == 7) {
					temp.suit = gcsuit;
					temp.value = gcvalue;
					temp.group = gcgroup;
					temp.index = index[count++];
				}
			}

			// The card drawn to choose the gold was marked along with its matches above, and is
			// then removed from play.
			deck.removeElementAt(144 - doubles);
		}
		task = new Thread(this);
		task.start();
	}

	/**
	 * Both this loop and receiveAction synchronize on this Manager, so a sender blocks while a
	 * message is handled; wait releases the lock until notifyAll. The loop ends once destroy
	 * clears task.
	 */
	public synchronized void run() {
		Thread t = Thread.currentThread();
		while (t == task) {
			while (msgQueue.size() > 0) {
				Hashtable msg = (Hashtable) msgQueue.firstElement();
				Integer temp = (Integer) msg.get("code");
				int code = temp.intValue();
				commandProcess(code, (Object[]) msg.get("data"));
				// The message is removed only after it is handled, so receiveAction can append
				// during handling without changing which message is first.
				msgQueue.removeElementAt(0);
			}
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	private void commandProcess(int action, Object[] data) {
		// data[0] is the acting seat; a message without data keeps the previous cardPlayer.
		if (data != null) {
			cardPlayer = ((Integer) data[0]).intValue();
		}
		switch (action) {
		case TABLE_CONF_PLAY:
			nextTurn();
			break;
		case TABLE_PLAYED_CARD: // 出牌
			played = true; // 打出这张牌，由其他人去接他的牌
			cardPlayed = (Card) data[1];
			boolean ai = false;
			// Only the computer seats 2 to 4 are checked, and the discarder is skipped; the local
			// player's response arrives later as its own message.
			for (int i = 1; i < 4; i++) {
				if ((i + 1) != cardPlayer) {
					this.action[i] = mjAI[i].checkForAction(cardPlayed);
					actionCards[i] = mjAI[i].getActionCards();
					if (this.action[i] != 0) {
						ai = true;
					}
				}
			}

			// check if anyone, not the player, can eat
			if (!ai) {
				// If no stronger claim exists, only the next seat in turn order may eat.
				int player = prevSeat(cardPlayer);
				if (player != 1) {
					this.action[player - 1] = (mjAI[player - 1]
							.checkForEat(cardPlayed)) ? EAT
							: 0;
					actionCards[player - 1] = mjAI[player - 1]
							.getActionCards();
				}
			}
			// 将牌从自己手中拿走
			if (cardPlayer == 1)
				mjAI[0].removeCard(cardPlayed);

			// 那幺服务端，也就是玩家必须有所动作，才能继续
			if (game.serverPlayedCard(cardPlayer, cardPlayed, ai))
				return;

			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			nextTurn();
			break;
		case TABLE_MJ_GUNG: // 杠
			int gungType = ((Integer) data[1]).intValue();
			MyVector gungCards = (MyVector) data[2];
			// Every kong holds two more cards back from the draw pile.
			reserved = reserved + 2;
			if (gungType == OPEN_GUNG) // 明杠
			{
				// An open kong on a discard is recorded as a claim and goes through the same
				// priority as pong and eat.
				this.action[cardPlayer - 1] = GUNG;
				actionCards[cardPlayer - 1] = gungCards;
				nextTurn();
				return;
			} else if (gungType == HIDE_GUNG) // 暗杠
			{
				game.serverHideGung(cardPlayer, gungCards);
				mjAI[cardPlayer - 1].mjHideGung(gungCards);
			} else // 巴杠
			{
				game.serverAddToPong(cardPlayer, gungCards);
				mjAI[cardPlayer - 1].mjAddToPong((Card) gungCards
						.elementAt(0));
			}
			this.pickAndPromptPlay();
			break;
		case TABLE_MJ_HU: // 胡
			this.action[cardPlayer - 1] = ACT_HU;
			actionCards[cardPlayer - 1] = (MyVector) data[1];
			// A win declared on one's own turn is a self-drawn win and settles at once; a win on a
			// discard is treated as a claim.
			if (whosTurn == cardPlayer) {
				actor = cardPlayer;
				this.doHu();
			} else {
				nextTurn();
			}
			break;
		case TABLE_MJ_PONG: // 碰
			this.action[cardPlayer - 1] = PONG;
			actionCards[cardPlayer - 1] = (MyVector) data[1];
			nextTurn();
			break;
		case TABLE_MJ_EAT: // 吃
			this.action[cardPlayer - 1] = EAT;
			actionCards[cardPlayer - 1] = (MyVector) data[1];
			nextTurn();
			break;
		}
	}

	public void deal() {
		for (int i = 0; i < 4; i++) {
			cardsForPlayer[i] = new MyVector();
			flowers[i] = new MyVector();
			// The dealer gets 17 cards and the others 16; flowers go aside and do not advance j,
			// so a replacement is drawn for each.
			int numCards = (i + 1) == game.dealer ? 17 : 16;
			for (int j = 0; j < numCards;) {
				Card temp = getCard();
				if (temp.isFlower()) {
					flowers[i].addElement(temp);
				} else {
					cardsForPlayer[i].addElement(temp);
					j++;
				}
			}
			Controller.sortCards(cardsForPlayer[i]);
		}
		whosTurn = game.dealer;

		// 初始化4个玩家
		for (int i = 0; i < 4; i++) {
			// mjAI[0] mirrors seat 1's hand, which is why a discard from seat 1 is also removed
			// there.
			mjAI[i] = new Computer(this, i + 1, cardsForPlayer[i], flowers[i],
					game.totalScores[0] / 1000);
		}

		game.serverDeal(cardsForPlayer[0], flowers[0]);
		// The pause happens only when a computer seat deals first, before it plays.
		if (whosTurn != 1)
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		promptPlay();
	}

	/**
	 * Columns per seat: 0 is the size of group bucket 9, 1 is open kongs, 2 is twice the hidden
	 * kongs, 3 is flowers beyond three (5 flowers give 2), and 4 is their sum.
	 */
	public int[][] additionalScore() {
		for (int i = 0; i < 4; i++) {
			MyVector[] temp = mjAI[i].grouping(mjAI[i].myCards);
			mjAI[i].addScore[0] = (temp[9].size());
			mjAI[i].addScore[1] = (mjAI[i].numGungs);
			mjAI[i].addScore[2] = (mjAI[i].numHideGungs * 2);
			mjAI[i].addScore[3] = (mjAI[i].myFlowers.size() > 3) ? (mjAI[i].myFlowers
					.size() - 3)
					: 0;
			int score = mjAI[i].addScore[0] + mjAI[i].addScore[1]
					+ mjAI[i].addScore[2] + mjAI[i].addScore[3];
			mjAI[i].addScore[4] = (score);
		}
		int[][] scores = new int[4][5];
		for (int i = 0; i < 4; i++) {
			for (int k = 0; k < 5; k++)
				scores[i][k] = (mjAI[i].addScore[k]);
		}
		return scores;
	}

	public Card getCard() {
		// The last reserved cards are never drawn; a null return is how doPick ends the hand as a
		// draw.
		if (deck.size() <= reserved) {
			return null;
		} else {
			Card temp = (Card) deck.elementAt(0);
			deck.removeElementAt(0);
			return temp;
		}
	}

	public Card getLastCard() {
		if (deck.size() <= reserved) {
			return null;
		} else {
			Card temp = (Card) deck.lastElement();
			deck.removeElement(temp);
			return temp;
		}
	}

	private void promptPlay() {
		if (whosTurn != 1) {
			mjAI[whosTurn - 1].aiPlay();
		} else {
			game.serverPlay();
		}
	}

	/**
	 * Play advances to the lower seat number: 3 follows 4, and 4 follows 1.
	 */
	private int prevSeat(int seat) {
		if (seat == 1)
			return 4;
		else
			return seat - 1;
	}

	/**
	 * Claims are checked in turn order starting after whosTurn, for three seats, so whosTurn
	 * itself is skipped and the nearest claimant wins ties; 0 means no claim.
	 */
	private int findFirstHu() {
		int count = 0;
		int player = prevSeat(whosTurn);
		do {
			if (this.action[player - 1] == ACT_HU)
				return player;
			player = prevSeat(player);
		} while (++count < 3);
		return 0;
	}

	private int findEat() {
		int count = 0;
		int player = prevSeat(whosTurn);
		do {
			if (this.action[player - 1] == EAT)
				return player;
			player = prevSeat(player);
		} while (++count < 3);
		return 0;
	}

	private int findPong() {
		int count = 0;
		int player = prevSeat(whosTurn);
		do {
			if (this.action[player - 1] == PONG)
				return player;
			player = prevSeat(player);
		} while (++count < 3);
		return 0;
	}

	private int findGung() {
		int count = 0;
		int player = prevSeat(whosTurn);
		do {
			if (this.action[player - 1] == GUNG)
				return player;
			player = prevSeat(player);
		} while (++count < 3);
		return 0;
	}

	private void pickAndPromptPlay() {
		// 摸牌后提示出牌
		if (!doPick()) {
			// 已经无牌可摸了，流局
			// Seat 0 with an empty hand signals a drawn game.
			game.serverHu(0, false, new MyVector());
			return;
		}
		promptPlay();
	}

	private boolean doPick() {
		// 根据whosTurn这个玩家直接去摸牌，摸到花牌则继续摸
		boolean isPlayer = false;
		// Each flower is reported and kept, then another card is drawn, until a non-flower arrives
		// or the pile runs out.
		while (!isPlayer) {
			Card card = getCard();
			if (card == null) {
				return false;
			}
			game.serverPick(whosTurn, card); // 给whosTurn这个玩家摸牌
			mjAI[whosTurn - 1].aiPick(card); // AI玩家去摸牌
			if (!card.isFlower()) {
				isPlayer = true;
			}
		}
		return true;
	}

	/**
	 * After eating or ponging, the claimer plays a discard without drawing; after an open kong, a
	 * replacement card is drawn first.
	 */
	private void doEat() {
		mjAI[actor - 1].mjEat(cardPlayed, actionCards[actor - 1]);
		game.serverEat(actor, cardPlayed, actionCards[actor - 1]);
		whosTurn = actor;
		promptPlay();
	}

	private void doPong() {
		mjAI[actor - 1].mjPong(cardPlayed, actionCards[actor - 1]);
		game.serverPong(actor, cardPlayed, actionCards[actor - 1]);
		whosTurn = actor;
		promptPlay();
	}

	private void doGung() {
		mjAI[actor - 1].mjOpenGung(cardPlayed, actionCards[actor - 1]);
		game.serverOpenGung(actor, cardPlayed, actionCards[actor - 1]);
		whosTurn = actor;
		pickAndPromptPlay();
	}

	private void doHu() {
		MyVector hand;
		int whichHu = game.numDeals;
		if (actor != 1) {
			boolean[] huTypes = new boolean[5];
			huTypes[0] = mjAI[actor-1].pingHu;
			huTypes[1] = mjAI[actor-1].ziMo;
			huTypes[2] = mjAI[actor-1].youJin;
			huTypes[3] = mjAI[actor-1].shuangYou;
			huTypes[4] = mjAI[actor-1].sanYou;
			
			int type = -1; 
			// When several flags are set, the last one wins; type 1 to 4 sets showHu to 4 to 7
			// (youJin gives 5), and pingHu alone leaves it unchanged.
			for (int i = 0; i < 5; i++) {
			
				if (huTypes[i]) {
					type = i;
				}
			}
			
			if (type >= 1 && type <= 4) {
				Manager.showHu = 3 + type;
			}
			
			if ((type == 1 || type == 2) && mjAI[actor -1].gunging) {
				Manager.showHu = 8;
			}
			// The first element of the returned hand is a Hashtable carrying the win's "score",
			// which is converted into game.winScores.
			hand = mjAI[actor - 1].mjHu(whosTurn, type);
			int huxi = ((Integer) ((Hashtable) hand.elementAt(0)).get("score")).intValue();
			game.winScores = game.countscore(huxi);
		} else {
			hand = actionCards[actor - 1];
		}
		// The second argument tells whether the win was self-drawn.
		game.serverHu(actor, (actor == whosTurn), hand);
	}

	/**
	 * Cards still drawable before the reserve is reached.
	 */
	int cardsLeft() {
		return deck.size() - reserved;
	}

	public void nextTurn() {
		int actionResult = doAction();
		int i = 0;
		// Claims are cleared whether or not one was taken, so no claim carries over to the next
		// discard.
		do {
			action[i] = 0;
		} while (++i < 4);
		if (actionResult != 0) {
			return;
		}
		whosTurn = cardPlayer;
		whosTurn = prevSeat(whosTurn);
		pickAndPromptPlay();
	}

	protected synchronized void destroy() {
		int i = 0;
		do {
			if (mjAI[i] != null)
				mjAI[i].destroy();
		} while (++i < 4);

		// Clearing task and waking the thread makes run's loop condition fail, so the worker
		// exits.
		task = null;
		notifyAll();
		deck.removeAllElements();
		deck = null;
		game = null;
	}

	public synchronized void receiveAction(int action, Object[] vals) {
		Hashtable msg = new Hashtable();
		msg.put("code", new Integer(action));
		if (vals != null) {
			msg.put("data", vals);
		}
		msgQueue.addElement(msg);
		notifyAll();
	}
	
    /**
     * Resolves the recorded claims in the order win, pong, kong, eat, carries out the first one
     * found, and returns its code, or 0 when no one claims.
     */
    public int doAction()
    {
        actor = findFirstHu();
        if(actor != 0) //有人胡
        {
        	doHu();
        	return ACT_HU;
        }
        actor = findPong();

        if(actor != 0)
        {
        	doPong();
            return PONG;
        } 
        actor = findGung();
        if(actor != 0)
        {
        	doGung();
            return GUNG;
        } 
        actor = findEat();
           
        if(actor != 0)
        {
        	doEat();
            return EAT;
        } else
        {
            return 0;
        }
    }

}
