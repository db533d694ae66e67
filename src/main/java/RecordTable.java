/*
 * Keeps a fixed-size high-score table in memory and mirrors it to a record store. Record 1 holds
 * every score as a 4-byte little-endian int at offset 4*slot of data, and records 2 to count+1
 * hold each slot's name as UTF-8 bytes. The constructor loads the table if the store has records;
 * otherwise it writes the defaults, "init" with -1 in each slot. Callers change the table with
 * addEntry or resetEntry and then call save, which rewrites every record.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class RecordTable
{

    protected final int recordSize()
    {
        return nameLength + 4;
    }

    protected final int bufferSize()
    {
        // data gets count*(nameLength+4) bytes, but scores use only its first 4*count. With count
        // 5 and nameLength 8 that is 60 bytes, of which 20 hold scores. The whole buffer is still
        // written as record 1.
        return recordSize() * count;
    }

    protected final void openStore()
    {
        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
            open = true;
            System.out.println("open record " + storeName);
        }
        catch(Exception e)
        {
            System.out.println("open record " + e);
        }
    }

    protected final void closeStore()
    {
        try
        {
            recordStore.closeRecordStore();
            // The flag is cleared only if the close succeeds, so a failed close still counts as
            // open.
            open = false;
            System.out.println("close " + recordStore.getName());
        }
            catch(Exception e)
            {
                 System.out.println("close " + e);
            }
    }
    protected final boolean isEmpty()
    {
        try{
            if(recordStore.getNumRecords() == 0)
                return true;
            return false;
        }
        catch(RecordStoreNotOpenException e)
        {
            System.out.println("isEmp : " + e);
        }
        // Reached after RecordStoreNotOpenException. Reporting non-empty sends the constructor
        // down the load path.
        return false;
    }

    public final int unsignedByte(byte b)
    {
        return b & 0xff;
    }

    protected final int readInt(byte b1, byte b2, byte b3, byte b4)
    {
        // Lowest byte first: 0x2C, 0x01, 0, 0 gives 0x12C = 300. Masking each byte stops a
        // negative byte from setting the higher bits.
        return unsignedByte(b1) | unsignedByte(b2) << 8 | unsignedByte(b3) << 16 | unsignedByte(b4) << 24;
    }

    protected final String decodeName(byte bytes[])
    {
        try
        {
            String s = new String(bytes, "UTF-8");
            System.out.println("parse name: " + s);
            return s;
        }
        catch(Exception _ex) { }
        return "error";
    }

    protected final int readScore(int slot)
    {
        // Scores sit back to back in data at 4 bytes each, so a slot starts at byte 4*slot.
        slot *= 4;
        return readInt(data[slot], data[slot + 1], data[slot + 2], data[slot + 3]);
    }

    protected final void writeScore(int score, int slot)
    {
        // Inverse of readInt: score 300 becomes 0x2C, 0x01, 0x00, 0x00 at offsets 4*slot to
        // 4*slot+3.
        slot *= 4;
        data[slot] = (byte)(score & 0xff);
        data[slot + 1] = (byte)(score >> 8 & 0xff);
        data[slot + 2] = (byte)(score >> 16 & 0xff);
        data[slot + 3] = (byte)(score >> 24 & 0xff);
    }

    protected final void load()
    {
        try
        {
            // Record 1 fits in data because save always writes it with data.length bytes. Slot i
            // reads its name from record i+2. Any exception ends the load silently, and later
            // slots keep their defaults.
            recordStore.getRecord(1, data, 0);
            for(int i = 0; i < count; i++)
            {
                byte bytes[] = recordStore.getRecord(i + 2);
                names[i] = decodeName(bytes);
                System.out.println("load name : " + names[i]);
                scores[i] = readScore(i);
            }

            // The store is left closed after loading; save reopens it through the open flag.
            closeRecords();
            System.out.println("load data :" + recordStore.getName());
        }
        catch(Exception exception) { }
    }

    protected final void save()
    {
        for(int i = 0; i < count; i++)
            writeScore(scores[i], i);

        try
        {
            // save can run after load has closed the store, so it reopens the store only when the
            // flag says closed.
            if(!open)
                openStore();
            if(isEmpty())
            {
                // In an empty store the first added record gets id 1, where load looks for the
                // scores, and the names follow as ids 2 onward.
                recordStore.addRecord(data, 0, data.length);
                for(int j = 0; j < count; j++)
                {
                    byte bytes[] = names[j].getBytes("UTF-8");
                    System.out.println((new StringBuffer()).append("Save name :").append(names[j]).toString());
                    System.out.println((new StringBuffer()).append("Save name :").append(j).toString());
                    recordStore.addRecord(bytes, 0, bytes.length);
                }

                System.out.println((new StringBuffer()).append("init record--------------------------:").append(recordStore.getName()).toString());
                System.out.println((new StringBuffer()).append("init record=============").append(recordStore.getNumRecords()).toString());
            } else
            {
                // A store that has records is closed, deleted and recreated rather than updated. A
                // store must be closed before it can be deleted, and a fresh store starts record
                // ids at 1 again, which keeps the layout load expects.
                closeRecords();
                deleteStore();
                openStore();
                recordStore.addRecord(data, 0, data.length);
                for(int k = 0; k < count; k++)
                {
                    System.out.println((new StringBuffer()).append("Set name :").append(names[k]).append(":").append(recordStore.getNumRecords()).toString());
                    byte bytes[] = names[k].getBytes("UTF-8");
                    recordStore.addRecord(bytes, 0, bytes.length);
                }

                System.out.println((new StringBuffer()).append("Set data --------------------------:").append(recordStore.getNumRecords()).toString());
                System.out.println((new StringBuffer()).append("Set name --------------------------:").append(recordStore.getName()).toString());
            }
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("Save data :").append(e).toString());
        }
    }

    protected final String copyName(String name)
    {
        return name;
    }

    public RecordTable(String storeName, int count, int nameLength)
    {
        this.storeName = storeName;
        this.count = count;
        this.nameLength = nameLength;
        data = new byte[bufferSize()];
        nameBuffers = new StringBuffer[count];
        names = new String[count];
        scores = new int[count];
        for(int k = 0; k < count; k++)
        {
            nameBuffers[k] = new StringBuffer(nameLength);
            for(int l = 0; l < nameLength; l++)
                nameBuffers[k].append(' ');

            names[k] = "init";
            // -1 lets any score of 0 or more take an unused slot through addEntry.
            scores[k] = -1;
        }

        // The store must be open before isEmpty can count its records.
        openStore();
        if(isEmpty())
        {
            loaded = false;
            save();
        } else
        {
            load();
        }
    }

    public final void addEntry(String name, int score)
    {
        // Slots run from the lowest score at 0 to the highest at count-1. A new score climbs while
        // it beats the next slot, pulling each beaten entry down one slot and dropping the old
        // slot 0. For example, scores 1, 5, 9 and a new 6 give 5, 6, 9. A score not above slot 0,
        // equal included, changes nothing.
        for(int j = 0; j < count && score > scores[j]; j++)
        {
            if(j > 0)
            {
                scores[j - 1] = scores[j];
                names[j - 1] = copyName(names[j]);
            }
            scores[j] = score;
            names[j] = copyName(name);
        }

    }

    /**
     * Moves every entry down one slot, dropping slot 0, and puts the new entry in the top slot.
     */
    public final void resetEntry(String name, int score)
    {
        for(int j = 0; j < count; j++)
        {
            if(j > 0)
            {
                scores[j - 1] = scores[j];
                names[j - 1] = copyName(names[j]);
            }
            scores[j] = score;
            names[j] = copyName(name);
        }
    }

    public final void closeRecords()
    {
        closeStore();
    }

    public final int getNameLength()
    {
        return nameLength;
    }

    public final String getName(int slot)
    {
        return names[slot];
    }

    public final int getScore(int slot)
    {
        return scores[slot];
    }

    public final void deleteStore(){
        deleteRecordStore(storeName);
    }
    final void deleteRecordStore(String storeName)
    {
        try{
            // A failed delete is printed and closes the store; save then goes on to openStore
            // anyway.
            RecordStore.deleteRecordStore(storeName);
            System.out.println("delete:" + storeName);
        }
        catch(RecordStoreException e)
        {
            closeRecords();
            System.out.println("delete:" + e);
        }
    }

    
    protected String storeName;
    protected int count;
    protected int nameLength;
    protected StringBuffer nameBuffers[];
    protected String names[];
    protected int scores[];
    protected byte data[];
    protected RecordStore recordStore;
    private boolean open;
    protected boolean loaded;
}
