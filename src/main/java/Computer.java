/**
 * Plays one seat automatically: a worker thread waits until aiPlay notifies it, picks a move in
 * doAIPlay and reports it to the Manager as a win, an add-to-pong gung or a discard. Discards are
 * chosen by scoring groups 0–2 of the hand with optimizeSuit, whose recursive search in
 * removeAllTricks shares the tmpGroup1/tmpGroup2 fields, then weighting the leftovers with eval.
 * Per-group results are cached and recomputed only for groups flagged in changed, which the pick
 * and meld hooks set by suit. The youJin and shuangYou flags carry across turns and select
 * doAIPlay's branch.
 */
public class Computer extends Player implements Runnable, Action{
    
    public boolean pingHu, ziMo, sanYou, youJin, shuangYou;
    
   
    private Thread task;
    private Manager mjServer;
 
    private int aiLevel;

    
    /**
     * removeAllTricks scratch: tmpGroup2 holds the cards set aside on the current search path,
     * tmpGroup1 the smallest leftover set found; optimizeSuit resets both before each search.
     */
    private MyVector tmpGroup1, tmpGroup2;
    private MyVector twos1,twos2;
    
    private Card cardToPlay;
    
    // ai
    private Card[] candidates = new Card[3];
    private int[] vOriginal;
    private int[] vOptimized = new int[3];
    private boolean[] changed = new boolean[3];
    
       
    public Computer(Manager mjServer, int seatPos, MyVector cards, MyVector flower, int aiLevel){
        
        this.mjServer = mjServer;

        mySeat = seatPos;
        myCards = cards;
        myFlowers = flower;
        
        this.aiLevel = aiLevel;
        if(this.aiLevel<1)this.aiLevel=1;
                
        // Seat 1 gets no worker thread, so aiPlay wakes nothing for it.
        if(mySeat != 1){
            task = new Thread(this);
            task.start();
        }
    }


    /**
     * Each notify from aiPlay drives one move; a notify is not stored, so it only counts if the
     * thread is already waiting. destroy clears task first, which ends the loop.
     */
    public synchronized void run(){
             
        Thread thisTask = Thread.currentThread();  
        
        while(thisTask == task){
  
            try{
                wait();
            }
            catch (InterruptedException e){
                
            }            
            if(task == null) break;

            try{
                Thread.sleep(100);
            }
            catch (InterruptedException e){
                
            }          
            
            // HU (0), the no-action result, falls to default and discards cardToPlay; on GUNG2 the
            // card is not removed from the hand here.
            switch(doAIPlay()){                
                case ACT_HU :
                    mjServer.receiveAction(TABLE_MJ_HU, new Object[]{new Integer(mySeat), null});
                    break;
                case GUNG2 :                    
                    // actionCards holds the single card being added.
                    mjServer.receiveAction(TABLE_MJ_GUNG, new Object[]{new Integer(mySeat), new Integer(ADD_TO_PONG), actionCards});
                    break;
                default:                        
                    mjServer.receiveAction(TABLE_PLAYED_CARD, new Object[]{new Integer(mySeat), cardToPlay});                                      
                    myCards.removeElement(cardToPlay);
                    played = true;
                    break;
            }
                       
        }   
        
        
    }

    
    /**
     * With a card, tests the hand plus that card but always fails while Manager.shuangYou is set;
     * with null, tests the hand alone, using checkForZimo when it holds gold cards.
     */
    private boolean checkForHu(Card pickedCard){
         
        gungStealer = false;
               
        MyVector cards = myCards.copy(); 
        
        if(pickedCard!=null){
            Controller.insertCard(cards, pickedCard);
            if(Manager.shuangYou) return false;
            else return checkForHu(cards, pickedCard);            
        }
        
        else{
            // no card given: count the gold cards in hand
            Controller.sortCards(cards);
            
            int gold=0;
            for(int i=0;i<cards.size();i++){
                if(((Card)cards.elementAt(i)).gold) 
                    gold++;
            }
            
            if(gold>0) return checkForZimo(cards, gold);
            else{
                return checkForHu(cards, pickedCard);
            }            
        }
    }
    
    
    /**
     * Backtracking search: each call either sets the first card aside on tmpGroup2 and recurses,
     * or removes a three-card set and recurses. Below three cards, the set-aside plus remaining
     * cards form a leftover and tmpGroup1 keeps the smallest one seen. Every push is popped before
     * returning, so sibling branches start from the same path.
     */
    private void removeAllTricks(MyVector group){
         
        if(group.size()<3){     
            
            for(int i=0;i<group.size();i++)
                tmpGroup2.addElement(group.elementAt(i));
            if(tmpGroup1==null) tmpGroup1 = tmpGroup2.copy();
            else if(tmpGroup2.size()<tmpGroup1.size()) tmpGroup1 = tmpGroup2.copy();
            for(int i=0;i<group.size();i++) tmpGroup2.removeElement(tmpGroup2.lastElement());

            return;
        }
        
        
        MyVector cards = group.copy(); 
        
        
        // leave the first card ungrouped
        tmpGroup2.addElement( cards.firstElement());       
        cards.removeElementAt(0);        
        removeAllTricks(cards);
        tmpGroup2.removeElementAt(tmpGroup2.size()-1);
        
       
        // remove first trio
        MyVector groupWithout3 = removeFirstTrio(group);
        // Only a result exactly three cards shorter means a set was removed; otherwise the branch
        // is skipped.
        if(groupWithout3.size()==group.size()-3) removeAllTricks(groupWithout3);
  
                    
        // remove first straight
        MyVector groupWithoutLS = removeFirstStraight(group);
        if(groupWithoutLS.size()==group.size()-3) removeAllTricks(groupWithoutLS);             

        
    }
    
    
    /**
     * A lone card in any of groups 3–8 is discarded first. Otherwise each stale group among 0–2 is
     * rescored by trying every card's removal, and the card with the largest score drop across the
     * three groups is returned, falling back to the hand's last card.
     */
    private Card findCardToPlay(){
        
        Card cardToPlay = null;
        
        
        // ai
        MyVector[] groups = grouping(myCards);
        int i=3;
        do{
            if(groups[i].size()==1) 
                return (Card)groups[i].firstElement();
        }
        while(++i <9);
               
        
        
        if(vOriginal==null){
            vOriginal = new int[3];
            i=0;
            do{
                vOriginal[i] = optimizeSuit(groups[i], true);
                changed[i] = true;
            }   
            while(++i<3);            
        }        
        
        i=0;
        do{            
            
            if(changed[i]){
                 
                changed[i] = false;
                // Lower scores are better, so a score of 300 falling to 180 without card j is a
                // gain of 120.
                vOriginal[i] = optimizeSuit(groups[i], true);
                vOptimized[i] = -10000;                
         
                for(int j=0;j<groups[i].size();j++){                    
                    
                   MyVector group2 = groups[i].copy();
                   
                   group2.removeElementAt(j);
                   int newV = vOriginal[i] - optimizeSuit(group2, true);           
                               
                   if(newV>vOptimized[i]){
                        vOptimized[i] = newV;
                        candidates[i] = (Card)groups[i].elementAt(j);
                   }

                }
            }                 
        }
        while(++i<3);
        
        
        // get best
        int best = -10000;
        int bestSuit = -1;
        i=0;
        do{
            // An empty group keeps -10000 and is never chosen, since the comparison is strict.
            if(vOptimized[i] >best){  
                best = vOptimized[i];
                bestSuit = i; 
            }
        }
        while(++i<3);
                
        if(bestSuit!=-1){
            cardToPlay = candidates[bestSuit];
            candidates[bestSuit] = null;
            changed[bestSuit] = true;   
        }

        if(cardToPlay==null) cardToPlay = (Card)myCards.lastElement();
        
        
        return cardToPlay;
    }

    /**
     * Flags the picked card's group (suits 1–3 map to changed[0..2]) and re-sorts so run-based
     * helpers such as getKindOfCard see copies adjacent.
     */
    public void aiPick(Card pickedCard){
        if(pickedCard.suit<=3) changed[pickedCard.suit-1] = true;
        pickCard(pickedCard);
        Controller.sortCards(myCards);
    }
  
    
    
    
    /**
     * Priority: continue shuangYou, continue youJin, win with the current hand, else discard.
     * Returns ACT_HU, GUNG2 with actionCards set, or HU (0) for a discard of cardToPlay; gunging
     * and eatORpong are cleared unless winning.
     */
    private int doAIPlay(){
        
        int action = HU;
                
        // check for shuangyou               
        if(shuangYou&&mySeat!=1){    
            // In shuangYou the move is always a win; sanYou additionally marks that a further
            // shuangYou discard exists.
            if(playAndShuangYou()!=null){
                sanYou=true;                
            }                             
            return ACT_HU;
        }       
        else{
            // check for youjin
            if(youJin&&mySeat!=1){
                // A youJin hand that can discard into shuangYou upgrades to it; otherwise it wins.
                Card card = playAndShuangYou();            
                if(card!=null){
                    cardToPlay = card;
                    // The static flag also makes the pong checks in both classes and this class's
                    // eat check fail.
                    Manager.shuangYou=true;
                    youJin = false;
                    shuangYou = true;
                    
                }else return ACT_HU;                            
            } else{
                if(checkForHu(null)&&mySeat!=1){
                    Card card = playAndYoujin();
                    if(card!=null){
                        cardToPlay = card;
                    }
                    else{
                        // ziMo is declared only when this turn did not start with an eat or pong;
                        // after one, a card is discarded instead.
                        if(!eatORpong){
                            ziMo = true;
                            return ACT_HU;
                        }
                        cardToPlay = findCardToPlay();
                    }
         
                }
                else{                           
                    cardToPlay = findCardToPlay();
                    // An accepted card is sent as a single-card add-to-pong gung instead of being
                    // discarded.
                    if(canAddToPong(cardToPlay)){
                        actionCards.removeAllElements();
                        actionCards.addElement(cardToPlay);
                        action = GUNG2;                  
                    }
                }
            }
        }
        
               
        
        if(action!=ACT_HU){ 
            gunging = false;
            eatORpong = false;
        }
        
        cardPicked = null;
    
        return action;
        
    }
     
    
    /**
     * Only the first card of myCards is tried as the discard, with the rest checked by
     * checkForshuangYou.
     */
    private Card playAndShuangYou(){
        
        MyVector[] groups = grouping(myCards);
        
        if(groups[9].size()<2) return null; // not enough gold
        
        MyVector newCards = myCards.copy();
        newCards.removeElementAt(0);        
        MyVector[] newGroups = grouping(newCards);
        
        if(checkForshuangYou(newGroups)){
            return (Card)myCards.elementAt(0);
        }
        
        return null; 
    }
    
    
    /**
     * Tries non-gold cards in hand order and returns the first whose removal passes
     * checkForYoujin, setting youJin; null if groups[9] is empty or none passes.
     */
    private Card playAndYoujin(){
        
        
        MyVector[] groups = grouping(myCards);
        if(groups[9].size()==0) return null; // no gold
        
        // try discarding each non-gold card
        if(groups[9].size()>0&&mySeat!=1) {
            
            for(int i=0;i<myCards.size();i++){                
                MyVector newCards = myCards.copy();
                Card newSpare = (Card)myCards.elementAt(i);
                if(!newSpare.gold){
                    newCards.removeElement(newSpare);            
                    MyVector[] newGroups = grouping(newCards);
                    if(checkForYoujin(newGroups)){
                        youJin = true;
                        return newSpare;
                    }                
                }
                      
            }        
    
        }

        return null;
    }
        
    
    /**
     * task is cleared before notifyAll so the woken loop exits instead of playing.
     */
    protected synchronized void destroy(){
        task = null;
        notifyAll();
        mjServer = null;
    }


    public synchronized void aiPlay(){
        notifyAll();
    }

   
    /**
     * Lower is better. For suits 1–3 the point is the smallest leftover count from
     * removeAllTricks; other suits count their cards only below three. With includeWorth the
     * result is point*100 minus eval of the leftover for suits 1–3: leftover values 3,4 give 200 -
     * 120 = 80.
     */
    private int optimizeSuit(MyVector group, boolean includeWorth){
        
        
        if(group.size()==0)return 0;

        MyVector cards = group.copy();
        
        int point=0;
        Card firstCard = (Card)cards.firstElement();
        
        if(firstCard.suit<=3){
   
            tmpGroup1 = null;
            tmpGroup2 = new MyVector();
            removeAllTricks(cards);
            

            if(tmpGroup1!=null){
                point = tmpGroup1.size();
                cards = tmpGroup1.copy();
            }          
        } else if(cards.size()<3) point = cards.size();
            
        
        if(!includeWorth) return point;
               

        int v = point*100;
        
        if(firstCard.suit<=3)
            v -= eval(cards);
             
        return  v;
        
       
    }
    

    /**
     * Needs two or more matching cards in the first contiguous run of myCards and an improvement
     * from removing them, per testOptimization; actionCards then holds all the matches.
     */
    private boolean checkForPong(Card pickedCard){
        if(Manager.shuangYou) return false;
        MyVector cards =Controller.getKindOfCard(myCards, pickedCard, 0);
        if(cards.size()<2) return false;
        MyVector group = getCardsForGroup(myCards, pickedCard);
        
                       
        MyVector group2 = group.copy();      
        group2 = group2.removeElements(cards);
        
        if(testOptimization(group, group2)){
            actionCards = cards;
            return true;
        }
        else return false;
    }    
  
   
    /**
     * Each meld hook updates the hand via Player, then flags the meld's group for rescoring.
     */
    protected void mjPong(Card pickedCard, MyVector actionCards){
        super.mjPong(pickedCard, actionCards);       

        if(pickedCard.suit<=3) changed[pickedCard.suit-1] = true;
    } 
    protected void mjOpenGung(Card pickedCard, MyVector actionCards){
        super.mjOpenGung(pickedCard, actionCards);       

        if(pickedCard.suit<=3) changed[pickedCard.suit-1] = true;
    } 
    protected void mjHideGung(MyVector actionCards){
        super.mjHideGung(actionCards);       
        Card card = (Card)actionCards.firstElement();
        if(card.suit<=3) changed[card.suit-1] = true;
    } 
    
   
   

    public int checkForAction(Card pickedCard){
        
        if(checkForHu(pickedCard)){
            pingHu = true;
            return ACT_HU;
        }
        else if(checkForPong(pickedCard)) return PONG;
        else return HU;
    }   
    
    
    /**
     * True when group2 leaves fewer cards ungrouped, or else scores lower with weighting; e.g.
     * equal counts but scores 280 against 220 returns true.
     */
    private boolean testOptimization(MyVector group, MyVector group2){
        
        int tmpValue = optimizeSuit(group,false);
        int tmpValue2 = optimizeSuit(group2,false);
        
        if(tmpValue2<tmpValue) return true;
        else{
            tmpValue = optimizeSuit(group,true);
            tmpValue2 = optimizeSuit(group2,true);
            if(tmpValue2<tmpValue) return true;
            else return false;
        }       
    }
    
    
   
     
    public MyVector getActionCards(){
        return actionCards;
    }

        


    /**
     * Each available option removes its two hand cards and is kept if it beats the best so far,
     * setting actionCards to that pair. lastGroup is only ever replaced by a new vector, so the
     * final reference check means some option beat the untouched group.
     */
    public boolean checkForEat(Card pickedCard){
               
        if(Manager.shuangYou) return false;
        
        Card[][] cs = getEatCards(pickedCard);
        
        if(cs[0]==null &&cs[1]==null &&cs[2]==null) return false;
        
        MyVector group = getCardsForGroup(myCards, pickedCard);
 
      
        MyVector lastGroup = group;

        for(int i=0;i<3;i++){
                    
            if(cs[i] != null){
                
                MyVector group2 = group.copy();
                group2.removeElement(cs[i][1]);
                group2.removeElement(cs[i][2]);
                
                if(testOptimization(lastGroup, group2)){
                    lastGroup = group2;  
                    
                    actionCards = new MyVector();
                    actionCards.addElement(cs[i][1]);
                    actionCards.addElement(cs[i][2]);                   
                }
            }
        }
        
        return (lastGroup!=group);
        
      
    }
    

   
    
    // rate the quality of a series of cards
    private int eval(MyVector cards){
    
        int quality=0;
        
        // Each adjacent pair counts twice, once from each side: values 3,4,5 give 60+60+60+60 =
        // 240.
        for(int i=0;i<cards.size();i++){
            
            // check for association
            if(i!=0) quality += association((Card)cards.elementAt(i-1), (Card)cards.elementAt(i));
            if(i!=cards.size()-1) quality += association((Card)cards.elementAt(i), (Card)cards.elementAt(i+1));
        }        
                
        return quality;
    }   
     
    


  
    protected void mjEat(Card pickedCard, MyVector actionCards){
        super.mjEat(pickedCard, actionCards);

        if(pickedCard.suit<=3) changed[pickedCard.suit-1] = true;

    }
    
    
  

    /**
     * Sets the static winner and extra score, then scores with baoEye when pickMode is this seat.
     */
    public MyVector mjHu(int pickMode, int huType){ 
    
        MainGame.winner = mySeat;

        boolean baoEye = (pickMode== mySeat);        
        MainGame.addScore = mjServer.additionalScore();
        
        return scoring(baoEye, huType);
    }
         
    
    
    /**
     * Compares values only, so cards should share a suit and be ordered: a gap of 2 scores 10,
     * equal values 60, consecutive values 60, or 20 when the pair is 1-2 or 8-9.
     */
    private int association(Card card1, Card card2){
        
        if(card2.value==card1.value+2) return 10;            
        else if(card2.value==card1.value+1){
            return (card1.value==1||card2.value==9?20:60);
        }
        else if(card2.value==card1.value) return 60;        
        else return 0;
        
    }
   
    
    
}
