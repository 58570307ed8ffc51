/*
 * Records each unlocked achievement id as a one-byte record in the persistent store. It adds a
 * record only when no existing record holds that id, so repeated unlocks leave a single record.
 * Record store failures surface as runtime exceptions that carry the id.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The unlocked achievements, one record of one byte each, kept in a record store across starts.
 */
public class Achievements 
{
    private static final String STORE = "achievements";
    
    public void unlock(int id) 
    {
        try 
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            boolean unlocked = false;
            // Scans every record instead of stopping at the first match; unlocked only ever turns
            // true, so the result is the same.
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) 
            {
                if (records.nextRecord()[0] == id) 
                    unlocked = true;
            }
            if (!unlocked) 
                store.addRecord(new byte[]{ (byte) id }, 0, 1);
            store.closeRecordStore();
        } 
        catch (RecordStoreException e) 
        {
            throw new RuntimeException("achievement " + id + ": " + e);
        }
    }
}
