/*
 * Holds one seat's mahjong hand and its claimed melds, and tests hands for winning shapes. Claim
 * methods (mjEat, mjPong, mjOpenGung, mjHideGung, mjAddToPong) take the claimed cards out of
 * myCards, record a marker card in a meld list and set flags. The win checks split cards into ten
 * lists with grouping, sort the first nine by size modulo 3 into single-style and pair-style
 * groups, and pass them to recursive helpers. Those helpers work on copies and strip trios,
 * straights, pairs and near-sequences until nothing is left. scoring then reads the flags that
 * earlier claim calls set.
 */
import java.util.Hashtable;

public class Player implements Action
{

    protected int[] addScore = new int[5];
    protected int mySeat;
    /**
     * Has no initializer here, so it must be assigned before pickCard, findCard or any removal
     * runs.
     */
    protected MyVector myCards;
    protected MyVector myFlowers = new MyVector();
    /**
     * Rebuilt by every scoring call; addScore appends to whichever list is current.
     */
    private MyVector scores;

    protected Card cardPlayed;          //上一个出牌
    protected int cardPlayer;           //上一个出牌的玩家
    protected Card cardPicked;          //上一个摸牌

    protected boolean played;           //出牌否
    protected boolean gungStealer;      //抢杠

    /**
     * Gets entries from both mjPong and mjOpenGung, while pongs1 gets entries only from mjPong;
     * canAddToPong reads just pongs1.
     */
    protected MyVector pongs = new MyVector();                 //碰过的牌
    protected MyVector pongs1 = new MyVector();
    protected int numHideGungs;
    protected int numGungs;               //杠过牌
    protected MyVector eats = new MyVector();                  //吃过的牌
    /**
     * Stores only the first card of each concealed gung as its marker.
     */
    protected MyVector hideGungs = new MyVector();

    /**
     * Set true by mjAddToPong, mjOpenGung and mjHideGung; scoring reports index 5 when it is set
     * and gungStealer is not.
     */
    protected boolean gunging;
    protected MyVector actionCards;
    protected boolean eatORpong;
    /**
     * Records the count passed to the last checkForZimo call, and it is written before that
     * method's early return.
     */
    protected int goldNum;



    /**
     * Parallel to pointName16 by index, for example index 3 pairs the fourth name with a score of
     * 8; scoring indexes both arrays with the same value, so valid indexes are 0 to 7.
     */
    private static final int[] point16 = new int[]{1, 2, 4, 8, 16, 4, 2, 4};
    public static final String[] pointName16 = new String[]{"平胡", "自摸", "由金", "双由", "三由", "杠开", "抢杠", "天听"};


    /**
     * Returns three slots for the sequences the played card can complete: slot 0 is (v-2, v-1),
     * slot 1 is (v-1, v+1) and slot 2 is (v+1, v+2), each led by the played card, and a slot stays
     * null when a partner is missing.
     */
    protected Card[][] getEatCards(Card card)
    {
        Card[][] cards = new Card[3][];
        cardPlayed = card;
        // cardPlayed has already been updated, even for a null card.
        if (card == null)
        {
            return cards;
        }
        else if (card.suit > 3)
        {
            // Suits above 3 form no sequences, so the caller gets three null slots.
            return cards;
        }
        else
        {
            int suit = card.suit;
            int value = card.value;
            // Only cards that share the played card's group are searched for partners.
            MyVector groupCards = getCardsForGroup(myCards, card);
            // findCard rejects values outside 1 to 9, so edge cards are handled: a played 2 asks
            // for value 0, gets null, and slot 0 stays empty.
            Card twoBelow = findCard(groupCards, suit, value - 2);
            Card oneBelow = findCard(groupCards, suit, value - 1);
            Card oneAbove = findCard(groupCards, suit, value + 1);
            Card twoAbove = findCard(groupCards, suit, value + 2);
            if (twoBelow != null && oneBelow != null)
            {
                cards[0] = new Card[]{card, twoBelow, oneBelow};
            }

            if (oneBelow != null && oneAbove != null)
            {
                cards[1] = new Card[]{card, oneBelow, oneAbove};
            }

            if (oneAbove != null && twoAbove != null)
            {
                cards[2] = new Card[]{card, oneAbove, twoAbove};
            }

            return cards;
        }
    }

    /**
     * Flower cards go to myFlowers and never enter the hand that the win checks test, but
     * cardPicked is updated in both cases.
     */
    protected void pickCard(Card card)
    {
        if (card.isFlower())
        {
            myFlowers.addElement(card);
        }
        else
        {
            myCards.addElement(card);
        }

        cardPicked = card;
    }

    /**
     * Picks the card with the lowest index, ties keeping the earlier argument; mjEat uses it to
     * store one marker card per eaten sequence.
     */
    protected Card minCard(Card first, Card second, Card third)
    {
        Card min = first;
        if (second.index < first.index)
        {
            min = second;
        }

        if (third.index < min.index)
        {
            min = third;
        }

        return min;
    }

    /**
     * Only the single added card leaves the hand, because the pong it joins already sits in the
     * meld lists.
     */
    protected void mjAddToPong(Card card)
    {
        gunging = true;
        ++numGungs;
        myCards.removeElement(card);
    }

    protected void mjPong(Card card, MyVector cards)
    {
        eatORpong = true;
        pongs.addElement(card);
        pongs1.addElement(card);
        removeCards(cards);
    }

    protected void removeCard(Card card)
    {
        myCards.removeElement(card);
    }

    /**
     * Finds a card by suit and value with a linear scan.
     */
    private boolean hasCard(MyVector cards, int suit, int value)
    {
        for (int i = 0; i < cards.size(); ++i)
        {
            Card card = (Card) cards.elementAt(i);
            if (card.suit == suit && card.value == value)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps hand order, so the result has the same ordering that removeFirstTrio and
     * removeFirstStraight depend on.
     */
    protected MyVector getCardsForGroup(MyVector cards, Card card)
    {
        MyVector result = new MyVector();
        for (int i = 0; i < cards.size(); ++i)
        {
            Card other = (Card) cards.elementAt(i);
            if (other.sameGroup(card))
            {
                result.addElement(other);
            }
        }

        return result;
    }

    /**
     * cards must hold at least two elements, because the first two are compared with the claimed
     * card.
     */
    protected void mjEat(Card card, MyVector cards)
    {
        eatORpong = true;
        // The lowest-index card of the three becomes the sequence marker in eats.
        card = minCard(card, (Card) cards.firstElement(), (Card) cards.elementAt(1));
        eats.addElement(card);
        removeCards(cards);
    }

    /**
     * Always builds ten lists, even for an empty hand. A card whose group is outside 1 to 10
     * throws an ArrayIndexOutOfBoundsException.
     */
    protected static MyVector[] grouping(MyVector cards)
    {
        int i = 0;
        MyVector[] groups = new MyVector[10];
        do {
            groups[i] = new MyVector();
        } while (++i < 10);
        for (i = 0; i < cards.size(); ++i)
        {
            Card card = (Card) cards.elementAt(i);
            groups[card.group - 1].addElement(card);
        }

        return groups;
    }

    /**
     * Accepts two layouts. In the first, the tenth group holds one card and the other nine groups
     * all break into melds. In the second, the tenth group holds two cards and exactly one group
     * is pair-style, finishing as a pair plus melds or as a near-sequence plus melds.
     */
    protected boolean checkForshuangYou(MyVector[] groups)
    {
        int singleCount = 0;
        int pairCount = 0;
        int[] singleGroups = new int[9];
        int[] pairGroups = new int[9];
        // A group whose size is 1 more than a multiple of three counts as single-style, and one
        // that is 2 more counts as pair-style. For example, size 4 is single-style and size 5 is
        // pair-style.
        for (int i = 0; i < 9; ++i)
        {
            int size = groups[i].size();
            if (size % 3 == 1)
            {
                singleGroups[singleCount] = i;
                ++singleCount;
            }

            if (size % 3 == 2)
            {
                pairGroups[pairCount] = i;
                ++pairCount;
            }
        }

        if (groups[9].size() == 1 && singleCount == 0 && pairCount == 0)
        {
            for (int i = 0; i < 9; ++i)
            {
                if (!checkForTricks(groups[i]))
                {
                    return false;
                }
            }

            return true;
        }
        else if (groups[9].size() == 2 && singleCount == 0 && pairCount == 1)
        {
            for (int i = 0; i < 9; ++i)
            {
                if (i != pairGroups[0] && !checkForTricks(groups[i]))
                {
                    return false;
                }
            }

            // checkForGroup covers a pair plus melds and checkForBrother covers two cards one or
            // two apart plus melds, so either shape completes the hand with the tenth-group cards.
            return checkForGroup(groups[pairGroups[0]]) || checkForBrother(groups[pairGroups[0]]);
        }
        else
        {
            return false;
        }
    }

    /**
     * Repeats checkForshuangYou's two layouts and also accepts a third, where the tenth group
     * holds three cards.
     */
    protected boolean checkForYoujin(MyVector[] groups)
    {
        int singleCount = 0;
        int pairCount = 0;
        int[] singleGroups = new int[9];
        int[] pairGroups = new int[9];
        for (int i = 0; i < 9; ++i)
        {
            int size = groups[i].size();
            if (size % 3 == 1)
            {
                singleGroups[singleCount] = i;
                ++singleCount;
            }

            if (size % 3 == 2)
            {
                pairGroups[pairCount] = i;
                ++pairCount;
            }
        }

        if (groups[9].size() == 1 && singleCount == 0 && pairCount == 0)
        {
            for (int i = 0; i < 9; ++i)
            {
                if (!checkForTricks(groups[i]))
                {
                    return false;
                }
            }

            return true;
        }
        else if (groups[9].size() == 2 && singleCount == 0 && pairCount == 1)
        {
            for (int i = 0; i < 9; ++i)
            {
                if (i != pairGroups[0] && !checkForTricks(groups[i]))
                {
                    return false;
                }
            }

            return checkForGroup(groups[pairGroups[0]]) || checkForBrother(groups[pairGroups[0]]);
        }
        else
        {
            // With three cards in the tenth group, it accepts one single-style group finishing by
            // any of the three single helpers, or two pair-style groups that each finish as a pair
            // or near-sequence plus melds.
            if (groups[9].size() == 3)
            {
                if (singleCount == 1 && pairCount == 0)
                {
                    for (int i = 0; i < 9; ++i)
                    {
                        if (i != singleGroups[0] && !checkForTricks(groups[i]))
                        {
                            return false;
                        }
                    }

                    return checkForSingel1(groups[singleGroups[0]]) || checkForSingel2(groups[singleGroups[0]]) || checkForSingel3(groups[singleGroups[0]]);
                }

                if (singleCount == 0 && pairCount == 2)
                {
                    for (int i = 0; i < 9; ++i)
                    {
                        if (i != pairGroups[0] && i != pairGroups[1] && !checkForTricks(groups[i]))
                        {
                            return false;
                        }
                    }

                    boolean firstOk = checkForGroup(groups[pairGroups[0]]) || checkForBrother(groups[pairGroups[0]]);
                    boolean secondOk = checkForGroup(groups[pairGroups[1]]) || checkForBrother(groups[pairGroups[1]]);
                    return firstOk && secondOk;
                }
            }

            return false;
        }
    }

    /**
     * goldCount selects which leftover shapes count as complete. Any group whose size is a
     * multiple of three must break into melds, except in the goldNum 2 layout with no leftovers,
     * where one group may fail.
     */
    protected boolean checkForZimo(MyVector cards, int goldCount)
    {
        goldNum = goldCount;
        // A count of 3 wins at once, without grouping the cards.
        if (goldNum == 3)
        {
            return true;
        }
        // The tenth group is built but never read in this method.
        MyVector[] groups = grouping(cards);
        int singleCount = 0;
        int pairCount = 0;
        int[] singleGroups = new int[9];
        int[] pairGroups = new int[9];
        for (int i = 0; i < 9; ++i)
        {
            int size = groups[i].size();
            if (size % 3 == 1)
            {
                singleGroups[singleCount] = i;
                ++singleCount;
            }

            if (size % 3 == 2)
            {
                pairGroups[pairCount] = i;
                ++pairCount;
            }
        }

        // With count 1, the hand may have one single-style group finishing through checkForSingel1
        // or checkForSingel2, or two pair-style groups.
        if (goldNum == 1)
        {
            if (singleCount == 1 && pairCount == 0)
            {
                for (int i = 0; i < 9; ++i)
                {
                    if (i != singleGroups[0] && !checkForTricks(groups[i]))
                    {
                        return false;
                    }
                }

                return checkForSingel1(groups[singleGroups[0]]) || checkForSingel2(groups[singleGroups[0]]);
            }

            if (singleCount == 0 && pairCount == 2)
            {
                for (int i = 0; i < 9; ++i)
                {
                    if (i != pairGroups[0] && i != pairGroups[1] && !checkForTricks(groups[i]))
                    {
                        return false;
                    }
                }

                boolean firstGroup = checkForGroup(groups[pairGroups[0]]);
                boolean secondGroup = checkForGroup(groups[pairGroups[1]]);
                // At least one of the two pair-style groups must be a full pair plus melds. If
                // neither is, no branch returns, and control falls past the count 2 block to the
                // final false.
                if (firstGroup && secondGroup)
                {
                    return true;
                }
                else if (!firstGroup && secondGroup)
                {
                    return checkForBrother(groups[pairGroups[0]]);
                }
                else if (firstGroup && !secondGroup)
                {
                    return checkForBrother(groups[pairGroups[1]]);
                }
            }
        }

        // With count 2, the accepted layouts are: no leftover groups, one single-style plus one
        // pair-style group, or three pair-style groups.
        if (goldNum == 2)
        {
            int failCount;
            if (singleCount == 0 && pairCount == 0)
            {
                failCount = 0;
                int failGroup = 0;
                for (int i = 0; i < 9; ++i)
                {
                    if (!checkForTricks(groups[i]))
                    {
                        ++failCount;
                        failGroup = i;
                    }
                }

                // If exactly one group fails, that group alone must finish through checkGroup4 or
                // checkGroup5.
                if (failCount > 1)
                {
                    return false;
                }
                else if (failCount == 0)
                {
                    return true;
                }
                else if (checkGroup4(groups[failGroup]))
                {
                    return true;
                }
                else
                {
                    return checkGroup5(groups[failGroup]);
                }
            }

            if (singleCount == 1 && pairCount == 1)
            {
                for (int i = 0; i < 9; ++i)
                {
                    if (i != singleGroups[0] && i != pairGroups[0] && !checkForTricks(groups[i]))
                    {
                        return false;
                    }
                }

                // A pair-style group that is only a near-sequence permits single helpers 1 and 2.
                // A full pair plus melds also permits checkForSingel3.
                if (!checkForBrother(groups[pairGroups[0]]) && !checkForGroup(groups[pairGroups[0]]))
                {
                    return false;
                }
                else if (checkForBrother(groups[pairGroups[0]]))
                {
                    return checkForSingel1(groups[singleGroups[0]]) || checkForSingel2(groups[singleGroups[0]]);
                }
                else if (checkForGroup(groups[pairGroups[0]]))
                {
                    return checkForSingel1(groups[singleGroups[0]]) || checkForSingel2(groups[singleGroups[0]]) || checkForSingel3(groups[singleGroups[0]]);
                }

                return false;
            }

            if (singleCount == 0 && pairCount == 3)
            {
                for (int i = 0; i < 9; ++i)
                {
                    if (i != pairGroups[0] && i != pairGroups[1] && i != pairGroups[2] && !checkForTricks(groups[i]))
                    {
                        return false;
                    }
                }

                return checkGroup8(groups[pairGroups[0]], groups[pairGroups[1]], groups[pairGroups[2]]);
            }
        }

        return false;
    }

    /**
     * Looks for two cards, with the later one in list order having a value 1 or 2 higher, whose
     * removal leaves nothing or only melds. For example, values 3,5,7,7,7 remove 3 and 5 and leave
     * the trio 7,7,7. Suit is not compared.
     */
    protected boolean checkForBrother(MyVector cards)
    {
        for (int i = 0; i < cards.size() - 1; ++i)
        {
            Card card = (Card) cards.elementAt(i);
            for (int j = i + 1; j < cards.size(); ++j)
            {
                Card other = (Card) cards.elementAt(j);
                if (other.value - card.value == 1 || other.value - card.value == 2)
                {
                    MyVector rest = cards.copy();
                    // Removing at j first keeps index i pointing at the same card, since i is
                    // smaller than j.
                    rest.removeElementAt(j);
                    rest.removeElementAt(i);
                    if (rest.size() == 0)
                    {
                        return true;
                    }

                    if (checkForTricks(rest))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True when the group is a lone card, or when dropping any one card leaves only melds.
     */
    private boolean checkForSingel1(MyVector cards)
    {
        if (cards.size() == 1)
        {
            return true;
        }
        else
        {
            for (int i = 0; i < cards.size(); ++i)
            {
                MyVector rest = cards.copy();
                rest.removeElementAt(i);
                if (checkForTricks(rest))
                {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Only a removal of exactly two equal-value cards from a single-style group leaves a size with
     * remainder 2. For example, values 2,2,5,6 with value 2 leave 5,6, which checkForBrother
     * accepts.
     */
    private boolean checkForSingel2(MyVector cards)
    {
        int value = 1;
        do {
            MyVector rest = removePair(cards, value);
            if (rest.size() % 3 == 2 && (checkForBrother(rest) || checkForGroup(rest)))
            {
                return true;
            }
        } while (++value < 10);
        return false;
    }

    /**
     * Accepts two separate near-sequences plus melds, with the first found by the double loop and
     * the second by checkForBrother.
     */
    private boolean checkForSingel3(MyVector cards)
    {
        for (int i = 0; i < cards.size() - 1; ++i)
        {
            Card card = (Card) cards.elementAt(i);
            for (int j = i + 1; j < cards.size(); ++j)
            {
                Card other = (Card) cards.elementAt(j);
                if (other.value - card.value == 1 || other.value - card.value == 2)
                {
                    MyVector rest = cards.copy();
                    rest.removeElementAt(j);
                    rest.removeElementAt(i);
                    if (checkForBrother(rest))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * For a group whose size is a multiple of three, removing exactly one pair leaves remainder 1,
     * and that rest must then finish through checkForSingel2 or checkForSingel3.
     */
    private boolean checkGroup4(MyVector cards)
    {
        int value = 1;
        do
        {
            MyVector rest = removePair(cards, value);
            if (rest.size() % 3 == 1 && (checkForSingel2(rest) || checkForSingel3(rest)))
            {
                return true;
            }
        } while (++value < 10);
        return false;
    }

    /**
     * Accepts a lone card, or a group where dropping any one card leaves a pair or near-sequence
     * plus melds.
     */
    private boolean checkGroup5(MyVector cards)
    {
        if (cards.size() == 1)
        {
            return true;
        }
        else
        {
            for (int i = 0; i < cards.size(); ++i)
            {
                MyVector rest = cards.copy();
                rest.removeElementAt(i);
                if (checkForGroup(rest) || checkForBrother(rest))
                {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Each of the three groups must be a pair or a near-sequence plus melds, and at least one must
     * be a full pair, as recorded in isGroup.
     */
    private boolean checkGroup8(MyVector first, MyVector second, MyVector third)
    {
        MyVector[] groups = new MyVector[3];
        groups[0] = first.copy();
        groups[1] = second.copy();
        boolean[] isGroup = new boolean[3];
        groups[2] = third.copy();
        for (int i = 0; i < 3; ++i)
        {
            if (!checkForGroup(groups[i]) && !checkForBrother(groups[i]))
            {
                return false;
            }

            isGroup[i] = checkForGroup(groups[i]);
        }

        for (int i = 0; i < 3; ++i)
        {
            if (isGroup[i])
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Allows no cards in the tenth group. All nine other groups must have sizes of remainder 0
     * except exactly one of remainder 2.
     */
    protected boolean checkForHu(MyVector cards, Card card)
    {
        MyVector[] groups = grouping(cards);
        if (groups[9].size() > 0)
        {
            return false;
        }
        else
        {
            int pairCount = 0;
            int i = 0;
            do {
                int remainder = groups[i].size() % 3;
                if (remainder == 2)
                {
                    ++pairCount;
                    if (pairCount > 1)
                    {
                        return false;
                    }
                }
                else if (remainder != 0)
                {
                    return false;
                }
            } while (++i < 9);
            if (pairCount == 0)
            {
                return false;
            }
            else
            {
                i = 0;

                // Only groups at indexes 0, 1 and 2 are then passed to checkForGroup.
                do {
                    if (!checkForGroup(groups[i]))
                    {
                        return false;
                    }
                } while (++i < 3);
                return true;
            }
        }
    }

    /**
     * Pair-style sizes try each value 1 to 9 as the pair, and the remainder-0 test keeps only
     * cases where exactly two cards were removed. For example, values 1,1,2,3,4 with value 1 leave
     * 2,3,4, a straight. Any other size goes straight to checkForTricks.
     */
    protected boolean checkForGroup(MyVector cards)
    {
        if (cards.size() % 3 == 2)
        {
            int value = 1;

            do
            {
                MyVector rest = removePair(cards, value);
                if (rest.size() % 3 == 0 && checkForTricks(rest))
                {
                    return true;
                }
            } while (++value < 10);
            return false;
        }
        else
        {
            return checkForTricks(cards);
        }
    }

    /**
     * Removes at most the first two cards of the given value, so it can remove zero, one or two
     * cards; callers use the size of the result to tell which happened.
     */
    private static MyVector removePair(MyVector cards, int value)
    {
        MyVector rest = new MyVector();
        int removed = 0;
        for (int i = 0; i < cards.size(); ++i)
        {
            Card card = (Card) cards.elementAt(i);
            if (removed < 2 && card.value == value)
            {
                ++removed;
            }
            else
            {
                rest.addElement(card);
            }
        }

        return rest;
    }

    /**
     * Recursively removes a leading trio or, failing that, a leading straight. For a size that is
     * a multiple of three, the size test passes only when three cards were removed. For example,
     * 2,2,3,3,4,4 fails the trio step, since only two cards are removed and four remain, then the
     * straight step removes 2,3,4 and recurses on 2,3,4.
     */
    protected boolean checkForTricks(MyVector cards)
    {
        if (cards.size() == 0)
        {
            return true;
        }
        else
        {
            boolean ok = false;
            MyVector rest = removeFirstTrio(cards);
            if (rest.size() % 3 == 0)
            {
                ok = checkForTricks(rest);
            }

            if (!ok)
            {
                rest = removeFirstStraight(cards);
                if (rest.size() % 3 == 0)
                {
                    ok = checkForTricks(rest);
                }
            }

            return ok;
        }
    }

    /**
     * Only equivalent cards that directly follow the first card are removed, so this needs
     * matching cards to sit next to each other; up to three are taken.
     */
    protected static MyVector removeFirstTrio(MyVector cards)
    {
        MyVector rest = cards.copy();
        Card first = (Card) rest.firstElement();
        rest.removeElementAt(0);
        if (rest.size() > 0 && ((Card) rest.firstElement()).equivalents(first))
        {
            rest.removeElementAt(0);
            if (rest.size() > 0 && ((Card) rest.firstElement()).equivalents(first))
            {
                rest.removeElementAt(0);
            }
        }

        return rest;
    }

    /**
     * Starts from the first card's value plus one and removes the next two consecutive values it
     * meets. The loop also visits the first card, whose smaller value matches neither branch.
     */
    protected static MyVector removeFirstStraight(MyVector cards)
    {
        MyVector rest = cards.copy();
        int nextValue = ((Card) cards.firstElement()).value + 1;
        rest.removeElementAt(0);
        int removed = 0;
        for (int i = 0; i < cards.size() && removed < 2; ++i)
        {
            Card card = (Card) cards.elementAt(i);
            if (card.value == nextValue)
            {
                ++nextValue;
                ++removed;
                rest.removeElement(card);
            }
            else if (card.value > nextValue)
            {
                // The early exit means a matching card that comes after a larger value is never
                // found, so the list needs ascending value order.
                break;
            }
        }

        return rest;
    }

    /**
     * Gold cards never qualify. Any other card qualifies when it is equivalent to a pong recorded
     * through mjPong.
     */
    protected boolean canAddToPong(Card card)
    {
        if (card.gold)
        {
            return false;
        }
        else
        {
            for (int i = 0; i < pongs1.size(); ++i)
            {
                if (card.equivalents((Card) pongs1.elementAt(i)))
                {
                    return true;
                }
            }

            return false;
        }
    }

    protected Card findCard(int suit, int value)
    {
        return findCard(myCards, suit, value);
    }

    /**
     * Returns the first matching card in list order, or null for values outside 1 to 9 or when
     * there is no match.
     */
    protected static Card findCard(MyVector cards, int suit, int value)
    {
        if (value >= 1 && value <= 9)
        {
            for (int i = 0; i < cards.size(); ++i)
            {
                Card card = (Card) cards.elementAt(i);
                if (card.suit == suit && card.value == value)
                {
                    return card;
                }
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    protected void removeCards(MyVector cards)
    {
        myCards.removeElements(cards);
    }

    /**
     * The claimed card is recorded in pongs but not in pongs1, so canAddToPong will not offer this
     * set.
     */
    protected void mjOpenGung(Card card, MyVector cards)
    {
        gunging = true;
        pongs.addElement(card);
        ++numGungs;
        removeCards(cards);
    }

    /**
     * Adds to hideGungs and numHideGungs only; numGungs and the pong lists are left unchanged.
     */
    protected void mjHideGung(MyVector cards)
    {
        gunging = true;
        ++numHideGungs;
        hideGungs.addElement(cards.firstElement());
        removeCards(cards);
    }

    /**
     * Always returns a new list with exactly one entry. gungStealer takes priority over gunging,
     * and only when both are false is pointIndex used, which must lie in 0 to 7.
     */
    public MyVector scoring(boolean baoEye, int pointIndex)
    {
        scores = new MyVector();
        if (gungStealer)
        {
            addScore(6);
            return scores;
        }
        else if (gunging)
        {
            addScore(5);
            return scores;
        }
        else
        {
            addScore(pointIndex);
            return scores;
        }
    }

    /**
     * Looks up the name and score at the same index, so index 5 gives a score of 4 and index 6
     * gives a score of 2.
     */
    private void addScore(int pointIndex)
    {
        scores.addElement(getScoreElement(pointName16[pointIndex], point16[pointIndex]));
    }

    /**
     * Builds the map that scoring entries use, with the key "name" holding a String and the key
     * "score" holding an Integer.
     */
    public static Hashtable getScoreElement(String name, int score)
    {
        Hashtable element = new Hashtable();
        element.put("name", name);
        element.put("score", new Integer(score));
        return element;
    }



}
