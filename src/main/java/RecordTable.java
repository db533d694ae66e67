import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class RecordTable
{

    protected final int recordSize()
    {
        // Four bytes per score plus the name length. With count 5 and nameLength 8 the buffer is
        // 60 bytes.
        return nameLength + 4;
    }

    protected final int bufferSize()
    {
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
            // A store that is not open is reported as not empty.
            if(recordStore.getNumRecords() == 0)
                return true;
            return false;
        }
        catch(RecordStoreNotOpenException e)
        {
            System.out.println("isEmp : " + e);
        }
        return false;
    }

    public final int unsignedByte(byte b)
    {
        return b & 0xff;
    }

    /**
     * Little-endian: bytes 01 02 00 00 give 0x0201 = 513.
     */
    protected final int readInt(byte b1, byte b2, byte b3, byte b4)
    {
        return unsignedByte(b1) | unsignedByte(b2) << 8 | unsignedByte(b3) << 16 | unsignedByte(b4) << 24;
    }

    protected final String decodeName(byte adata[])
    {
        try
        {
            String s = new String(adata, "UTF-8");
            System.out.println("parse name: " + s);
            return s;
        }
        catch(Exception _ex) { }
        return "error";
    }

    protected final int readScore(int i)
    {
        // Scores sit back to back in data at 4 bytes each, so slot i starts at byte 4*i.
        i *= 4;
        return readInt(data[i], data[i + 1], data[i + 2], data[i + 3]);
    }

    protected final void writeScore(int i, int j)
    {
        j *= 4;
        data[j] = (byte)(i & 0xff);
        data[j + 1] = (byte)(i >> 8 & 0xff);
        data[j + 2] = (byte)(i >> 16 & 0xff);
        data[j + 3] = (byte)(i >> 24 & 0xff);
    }

    protected final void load()
    {
        try
        {
            // Record 1 holds all packed scores; records 2 to count+1 hold one UTF-8 name each.
            recordStore.getRecord(1, data, 0);
            for(int i = 0; i < count; i++)
            {
                byte a[] = recordStore.getRecord(i + 2);
                names[i] = decodeName(a);
                System.out.println("load name : " + names[i]);
                scores[i] = readScore(i);
            }

            // The store is closed after loading, so save must reopen it.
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
            if(!open)
                openStore();
            // Record IDs start at 1 only in a fresh store, so a non-empty store is deleted and
            // recreated to keep the score record at ID 1.
            if(isEmpty())
            {
                recordStore.addRecord(data, 0, data.length);
                for(int j = 0; j < count; j++)
                {
                    byte data1[] = names[j].getBytes("UTF-8");
                    System.out.println((new StringBuffer()).append("Save name :").append(names[j]).toString());
                    System.out.println((new StringBuffer()).append("Save name :").append(j).toString());
                    recordStore.addRecord(data1, 0, data1.length);
                }

                System.out.println((new StringBuffer()).append("init record--------------------------:").append(recordStore.getName()).toString());
                System.out.println((new StringBuffer()).append("init record=============").append(recordStore.getNumRecords()).toString());
            } else
            {
                closeRecords();
                deleteStore();
                openStore();
                recordStore.addRecord(data, 0, data.length);
                for(int k = 0; k < count; k++)
                {
                    System.out.println((new StringBuffer()).append("Set name :").append(names[k]).append(":").append(recordStore.getNumRecords()).toString());
                    byte data2[] = names[k].getBytes("UTF-8");
                    recordStore.addRecord(data2, 0, data2.length);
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

    protected final String copyName(String s)
    {
        return s;
    }

    /**
     * Defaults are name "init" and score -1, so any real score ranks above an empty slot.
     */
    public RecordTable(String s, int i, int j)
    {
        storeName = s;
        count = i;
        nameLength = j;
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
            scores[k] = -1;
        }

        openStore();
        // A new store is filled with the defaults at once; an existing one is loaded.
        if(isEmpty())
        {
            loaded = false;
            save();
        } else
        {
            load();
        }
    }

    /**
     * Scores are kept in ascending order, lowest first. The new entry moves up while it beats the
     * next slot, pushing lower entries down one; a score not above scores[0] is dropped.
     */
    public final void addEntry(String s, int i)
    {
        for(int j = 0; j < count && i > scores[j]; j++)
        {
            if(j > 0)
            {
                scores[j - 1] = scores[j];
                names[j - 1] = copyName(names[j]);
            }
            scores[j] = i;
            names[j] = copyName(s);
        }

    }

    /**
     * Moves every entry down one slot, dropping slot 0, and puts the new entry in the top slot.
     */
    public final void resetEntry(String s, int i)
    {
        for(int j = 0; j < count; j++)
        {
            if(j > 0)
            {
                scores[j - 1] = scores[j];
                names[j - 1] = copyName(names[j]);
            }
            scores[j] = i;
            names[j] = copyName(s);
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

    public final String getName(int i)
    {
        return names[i];
    }

    public final int getScore(int i)
    {
        return scores[i];
    }

    public final void deleteStore(){
        deleteRecordStore(storeName);
    }
    final void deleteRecordStore(String storeName)
    {
        try{
            RecordStore.deleteRecordStore(storeName);
            System.out.println("delete:" + storeName);
        }
        catch(RecordStoreException e)
        {
            // On a failed delete the store is closed.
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
