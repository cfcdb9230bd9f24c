/**
 * Models one tile by its index 1–144: the constructor derives suit, face value, group and image
 * index once, and equivalents treats two cards as one kind when group and value both match.
 */
public class Card implements Action{
      
    public boolean gold=false, lifted, hidden;
    // index: 1~144
    public int  index, suit, group, value,imgIndex;

    public boolean sameSuit(Card card){
        return (card.suit==suit);
    }
    
    public boolean isFlower(){
        return (suit==SUIT_FLOWER); 
    }
    public boolean equivalents(Object obj){
        return (group==((Card)obj).group&&value==((Card)obj).value);
    }
    
    
    public boolean sameGroup(Card card){
        return (card.group==group);
    }
    
    
    public Card(int index){
          
        this.index = index;
        
        // separate into suits
        int[] pivots = {0, 36, 72, 108, 136, 144};
        int[] suites = {SUIT_1, SUIT_2, SUIT_3, SUIT_WORD, SUIT_FLOWER};
        
        for(int i=0;i<suites.length;i++){
            
            if(index>pivots[i] && index<=pivots[i+1]){
                
                suit = suites[i];
                // value
                int width = (i>= 4? 2:4);
                // Four copies per face, two for flowers: index 41 gives (41-36-1)/4+1 = 2 in suit
                // 2.
                value = (index-pivots[i]-1)/width+1;    
                
                // group
                group = suit;
                // Word faces get groups 4 to 10, one per value.
                if(group==SUIT_WORD)group += value-1;                      

                
                break;
            }                                             
        }
        
        // Images run 0..33 for indexes up to 136, then 34..41, one per flower.
        if(index<=136) imgIndex = (index-1)/4;
        else imgIndex = (index-136-1)+34;
    }

    
}
