/*
 * Loads the player's fighter from record 1 of the store on first request and keeps it, replacing
 * its count with a fresh one of COUNT on every getPlayer call. The opponent is a new active
 * fighter at the player's stance. Each result handler adjusts the stance within 0 to 3 or adds
 * PRIZE coins. It then writes the fighter's whole state back to record 1, creating that record
 * when the store is empty.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's standing: stance 0 to 3 and coins, saved in a record store after every result and
 * read back on the next start. Each duel is fought with a fresh count of COUNT.
 */
public class League 
{
    private static final String STORE = "player";
    private static final int COUNT = 10;
    private static final int PRIZE = 100;
    
    private Fighter player;
    
    public Fighter getPlayer() 
    {
        if (player == null) 
        {
            player = new Fighter();
            try 
            {
                RecordStore store = RecordStore.openRecordStore(STORE, true);
                if (store.getNumRecords() > 0) 
                    player.readState(store.getRecord(1), 0);
                store.closeRecordStore();
            } 
            catch (RecordStoreException e) 
            {
                throw new RuntimeException("player: " + e);
            }
        }
        // This runs on every call, so each caller, getOpponent included, resets the player's count
        // to COUNT.
        player.setScore(new MessageBox(COUNT));
        return player;
    }
    
    public Fighter getOpponent() 
    {
        Fighter opponent = new Fighter();
        opponent.setActive(true);
        opponent.setStance(getPlayer().getStance());
        opponent.setScore(new MessageBox(COUNT));
        return opponent;
    }
    
    public void onTournamentWon() 
    {
        // Stance is capped: from 3, a tournament win keeps 3.
        player.setStance(Math.min(3, player.getStance() + 1));
        save();
    }
    
    public void onChallengeWon() 
    {
        player.addCoins(PRIZE);
        save();
    }
    
    public void onMatchLost() 
    {
        // From 0, a loss keeps 0.
        player.setStance(Math.max(0, player.getStance() - 1));
        save();
    }
    
    public void onPracticeLost() 
    {
        save();
    }
    
    private void save() 
    {
        byte[] state = new byte[player.getStateSize()];
        player.writeState(state, 0);
        try 
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Record ids start at 1, so the first addRecord creates the record that getPlayer
            // reads.
            if (store.getNumRecords() > 0) 
                store.setRecord(1, state, 0, state.length);
            else 
                store.addRecord(state, 0, state.length);
            store.closeRecordStore();
        } 
        catch (RecordStoreException e) 
        {
            throw new RuntimeException("player: " + e);
        }
    }
}
