package lib.rms.store;

import java.io.IOException;

import platform.storage.records.RecordStore;

/**
 * The record store under the name the login code uses; see RecordStore.
 */
public final class RecordFile
{
    private final RecordStore store;

    private RecordFile(RecordStore store)
    {
        this.store = store;
    }

    public static RecordFile open(String name, boolean create) throws IOException
    {
        return new RecordFile(RecordStore.openStore(name, create));
    }

    public int count()
    {
        return store.getNumRecords();
    }

    public int add(byte[] data, int offset, int length) throws IOException
    {
        return store.addRecord(data, offset, length);
    }

    public void set(int id, byte[] data, int offset, int length) throws IOException
    {
        store.setRecord(id, data, offset, length);
    }

    public void close()
    {
        store.close();
    }
}
