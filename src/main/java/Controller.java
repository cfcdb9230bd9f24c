/*
 * Follows the table for seat 1: tricks holds each seat's melds, sea the played cards, cardPlayed
 * the latest play, and this seat's own hand changes through the Player hooks only when a call
 * names mySeat. checkForPong, checkForGung and checkForGung2 record cardPlayed or fill
 * gungSelector, which getPongCards, getGungSelector, getGungType and getGungCards then read, so a
 * check must precede its getter. setHuLocked and playCard maintain huLocked, which makes
 * checkForHu fail until enough plays pass. Static helpers keep hands in ascending index order.
 */
import java.util.Hashtable;
import java.util.Vector;

public class Controller extends Player implements Action
{

    public boolean pingHu, ziMo, youJin, shuangYou, sanYou;
       
    /**
     * Entries are Hashtables with "type" and "card"; their position is the index used by
     * getGungType and getGungCards.
     */
    private Vector gungSelector;
    private int kindsOfGungs;
    private boolean eat1, eat2, eat3;
    /**
     * huLocked is the number of plays left before checkForHu may succeed; huLockPos is the seat
     * whose play set the lock.
     */
    private int huLocked, huLockPos;
    
    
    public MyVector[] tricks;
    /**
     * Cards move here from cardPlayed at the next pick; openGung clears cardPlayed so a ganged
     * card never arrives here.
     */
    public MyVector sea;
    
    private boolean anyPlayed;
    private boolean myTurn;
    private Card huCard;


    public Controller(){
   
        pingHu=false; ziMo=false; youJin=false; shuangYou=false;
                
        gungSelector = new Vector();

        sea = new MyVector();
        
        tricks = new MyVector[4];
        for(int j=0;j<4;j++) tricks[j] = new MyVector();               
        
        mySeat = 1;
    }
  
     
  
    /**
     * The stored meld is hand card, victim, hand card.
     */
    public void eat(int pos, Card victim, MyVector cards){
        
      
        MyVector trick = cards.copy();
        if(pos==mySeat) mjEat(victim,cards);
        trick.insertElementAt(victim, 1);
        tricks[pos-1].addElement(trick);
    }

    
    public boolean checkForGung2(){
              
        gungSelector.removeAllElements();
                
        for(int i=0;i<pongs1.size(); i++){
            Card card1 = (Card)pongs1.elementAt(i);
            if(findCard(card1.suit, card1.value)!=null) 
                gungSelector.addElement( getGungDefinition(ADD_TO_PONG, card1));
        }
        
        MyVector cards = myCards.copy(); 
        sortCards(cards);
        
        // In a sorted hand the four copies are adjacent, so only the first copy sees three matches
        // after it, giving one HIDE_GUNG entry per kind.
        for(int i=0;i<cards.size()-3;i++){
           Card card = (Card)cards.elementAt(i);
           if(getKindOfCard(cards, card, i+1).size()>=3)
                gungSelector.addElement( getGungDefinition(HIDE_GUNG, card));
            
        }
        
        return (gungSelector.size()>0);
        
    }    

                
   
    
    
    public void pong(int pos, Card card, MyVector cards){
        
        
        MyVector trick = cards.copy();
        if(pos==mySeat) mjPong(card, cards);  
        trick.insertElementAt(card, 1);
        tricks[pos-1].addElement(trick);
    }
    
 


    public void hideGung(int pos, MyVector cards){ 
        
        MyVector trick = cards.copy();
        if(pos==mySeat) mjHideGung(cards);        
        for(int i=0;i<trick.size();i++)           
            ((Card)trick.elementAt(i)).hidden = true;
        tricks[pos-1].addElement(trick);

    }
    
    
    
    
    public MyVector getGungSelector(){
        
        MyVector list = new MyVector();
        
        for(int i=0;i<gungSelector.size();i++){
           Hashtable dic = (Hashtable)gungSelector.elementAt(i);
           list.addElement(dic.get("card")); 
        }
        
        return list;
    }
    
    
    
    /**
     * Inserts before the first larger index, else appends: 40 into [12, 37, 55] gives [12, 37, 40,
     * 55].
     */
    public static void insertCard(MyVector vector, Card card){
        
        for(int i=0;i<vector.size();i++){
            Card aCard = (Card)vector.elementAt(i);
            if(card.index<aCard.index){
                vector.insertElementAt(card, i);
                return;
            }
        }
        
        vector.addElement(card);
    }
    
    
    
    
   
    
    /**
     * The added card is appended to each of that seat's melds whose first card is the same kind.
     */
    public void addToPong(int seat, MyVector cards){
        
        if(seat==mySeat) mjAddToPong((Card)cards.firstElement());

        for(int i=0;i<tricks[seat-1].size();i++){
            MyVector cards1 = (MyVector)tricks[seat-1].elementAt(i);
            if(((Card)cards1.firstElement()).equivalents(cards.firstElement())){
                cards1.addElement(cards.firstElement());
            }
        }
    }
    
   
    
    
    private static int nextSeat(int pos){
        return (pos==4?1:pos+1);
    }
    
    
      
    

    /**
     * Any pick moves the pending played card to sea first.
     */
    public void pickCard(int pos, Card sparCard){
       
        
        if(cardPlayed!=null){
            sea.addElement(cardPlayed);                
            cardPlayed = null;
        }
        
        if(pos==mySeat) pickCard(sparCard);

    }
          
    
    
    public boolean isMyCard(Card card){
        return (myCards.indexOf(card)!=-1);
    }
    
    
    
    
    /**
     * Returns only the first run of cards equivalent to card from start, stopping at the first
     * mismatch after it; empty when none match.
     */
    public static MyVector getKindOfCard(MyVector cards, Card card, int start){
         
        MyVector sameGroup = new MyVector();
            
        for(int i=start;i<cards.size();i++){
            
            if(card.equivalents(cards.elementAt(i))){
                sameGroup.addElement(cards.elementAt(i));
                
            }
            else{
                if(sameGroup.size()>0) break;                
            }

        }
        
        return sameGroup;
    }
    
    
 

    
  
    
    public int getGungType(int index){
        Hashtable dic = (Hashtable)gungSelector.elementAt(index);
        int type = ( (Integer)dic.get("type")).intValue();       
        return type;
    }
    
    
    private Hashtable getGungDefinition(int type, Card card){
        Hashtable dic = new Hashtable();
        dic.put("type", new Integer(type));
        dic.put("card", card);
        return dic;
    }
    
    
    public static int prevSeat(int pos){
        return (pos==1?4:pos-1);
    }
    

    

    
    /**
     * Gold cards are never ponged; cardPlayed is kept for getPongCards.
     */
    public boolean checkForPong(Card pickedCard){
        
        if(Manager.shuangYou) return false;
        
        if(pickedCard.gold) return false;
        
         cardPlayed = pickedCard;
        
        MyVector cards = getKindOfCard(myCards, cardPlayed, 0);
        return (cards.size()>=2);
    }
    
    
   



    /**
     * On success gungSelector holds just one OPEN_GUNG entry, so getGungCards(0) returns the
     * matches.
     */
    public boolean checkForGung(Card discard){
        
        if(discard.gold) return false;
        
        cardPlayed = discard;
        
        gungSelector.removeAllElements();
      
       
        MyVector cards = getKindOfCard(myCards, cardPlayed, 0);

        if(cards.size()>=3){
                 gungSelector.addElement( getGungDefinition(OPEN_GUNG, cardPlayed) );          
                 return true;
        }
        else return false;  
        
    }
    
    
    public void playCard(int pos, Card card){
        
        anyPlayed = true;
        cardPlayer = pos;
        cardPlayed = card;
        

        // Plays from seats within the lock range count huLocked down.
        if(huLocked>0&&outRange(pos)) huLocked--;
        
        if(pos == mySeat){
            
            played = true;
            
            gunging = false;
            myCards.removeElement(card);
            sortCards(myCards);
            
            // After its own play this seat rechecks youJin when groups[9] is non-empty; discarding
            // a gold card from a youJin hand that passes checkForshuangYou upgrades to shuangYou,
            // including the shared Manager.shuangYou.
            MyVector[] groups = grouping(myCards);
        
            // whether near youjin
            if(groups[9].size()>0){
                if(checkForYoujin(groups)){ 
                    youJin = true; 
                    if(card.gold){
                     if(checkForshuangYou(groups)){
                         Manager.shuangYou = true;
                         shuangYou = true;
                         youJin = false;
                     }
                    }
                }
                else youJin = false;
            }
        }

    }



    
    /**
     * True when pos falls from huLockPos up to but not including mySeat in turn order: lock seat 3
     * with mySeat 1 covers seats 3 and 4. A lock set by mySeat covers only mySeat.
     */
    private boolean outRange(int pos){

        if( huLockPos==mySeat && pos==huLockPos)
            return true;
        
        int playeredPos = huLockPos;
        while(true){
            if(playeredPos==mySeat) break;
            if(playeredPos==pos) return true;   
            playeredPos = nextSeat(playeredPos);
        }       
        
        return false;
        
    }



    
    public MyVector getScores(int pickMode, int huType){       
        return scoring(pickMode==mySeat, huType);
    } 
   

    
    /**
     * At most the first two matches of cardPlayed.
     */
    public MyVector getPongCards(){
        
        MyVector result = new MyVector();
        
        int c=0;
        
        for(int i=0;i<myCards.size();i++){
            Card card = (Card)myCards.elementAt(i);
            if(card.equivalents(cardPlayed)){
                result.addElement(card);
                c++;
                if(c>=2) return result;
            }                    
        }
        
        return result;
        
        
    }

    
    
    /**
     * Returns every hand card of the selected entry's kind.
     */
    public MyVector getGungCards(int index){
        
        Hashtable dic = (Hashtable)gungSelector.elementAt(index);
        Card card = (Card)dic.get("card");
               
        MyVector result = new MyVector();
        for(int i=0;i<myCards.size();i++){
            Card card1 = (Card)myCards.elementAt(i);
            if(card1.equivalents(card)) result.addElement(card1);
        }
        
        
        return result;    
    }
    
    
    
    
    /**
     * Rebuilds by repeated insertCard, so cards with an equal index keep their order.
     */
    public static void sortCards(MyVector cards){
        
         MyVector vector = cards.copy();
         cards.removeAllElements();
         
         for(int i=0;i<vector.size();i++)
             insertCard(cards, (Card)vector.elementAt(i));
    }
    
    
    
   

    public void openGung(int pos, Card victim, MyVector cards){
        
        
        MyVector trick = cards.copy();
        // The hand hook gets the first hand card, not victim, as its card.
        if(pos==mySeat) mjOpenGung((Card)cards.firstElement(), cards);
        trick.insertElementAt(victim, 1);
        tricks[pos-1].addElement(trick);
        cardPlayed=null;

    }    
  
    
    /**
     * A lock from another seat clears after one play in range; from this seat huLocked starts at 2
     * and only its own plays count, so two more of them clear it.
     */
    public void setHuLocked(){
        huLocked = 1;
        huLockPos = cardPlayer;
        if(cardPlayer==mySeat) huLocked++;
    }
    
    
    /**
     * cardPlayed is recorded even when the lock makes the check fail.
     */
    public boolean checkForHu(Card pickedCard){
        
        
        cardPlayed = pickedCard;
        
        gungStealer = false;
   
        if(huLocked>0) return false;
        
        MyVector cards = myCards.copy(); 
        
        if(pickedCard!=null){
            insertCard(cards, pickedCard);
            return checkForHu(cards, pickedCard);            
        }
        else{
            // no card given: count the gold cards in hand
            sortCards(cards);
            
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

    
   
}
