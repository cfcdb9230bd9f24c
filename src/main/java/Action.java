/**
 * Integer codes shared by Card, Computer and Controller: move results, where HU (0) also serves as
 * the no-action result and ACT_HU signals a win; gung kinds stored in gung selector entries;
 * TABLE_ message codes, some passed to Manager.receiveAction; and the suit numbers Card assigns.
 */
public interface Action{
    
    
    //////////////////////Constants//////////////////////
    int HU      = 0;
    int GUNG    = 1;
    int PONG    = 2;
    int EAT     = 3;
    int QUIT    = 4;
    int GUNG2   = 5;
    int ACT_HU  = 6;
      
    /**
     * Gung type codes.
     */
    int OPEN_GUNG = 1;
    int HIDE_GUNG = 2;
    int ADD_TO_PONG = 3;
  
    
    //////////////////////////Actions/////////////////////////////////   
    int TABLE_CONF_PLAY     = 508;  
    int TABLE_MJ_HU         = 816;
    int TABLE_MJ_PONG       = 818;
    int TABLE_MJ_GUNG       = 820;
    int TABLE_MJ_EAT        = 822;
    int TABLE_PLAYED_CARD   = 828;
    
    int SUIT_1      = 1;
    int SUIT_2      = 2;
    int SUIT_3      = 3;
    int SUIT_WORD   = 4;
    int SUIT_FLOWER = 5;
    
}
