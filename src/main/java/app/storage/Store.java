package app.storage;

import java.io.IOException;

import platform.storage.records.RecordStore;

/**
 * The record store under the name the game's text resources use; see RecordStore.
 */
public final class Store
{
    private final RecordStore store;

    private Store(RecordStore store)
    {
        this.store = store;
    }

    public static Store open(String name, boolean create) throws IOException
    {
        return new Store(RecordStore.openStore(name, create));
    }

    public int getNumRecords()
    {
        return store.getNumRecords();
    }

    public int addRecord(byte[] data, int offset, int length) throws IOException
    {
        return store.addRecord(data, offset, length);
    }

    public void setRecord(int id, byte[] data, int offset, int length) throws IOException
    {
        store.setRecord(id, data, offset, length);
    }

    public byte[] getRecord(int id) throws IOException
    {
        return store.readRecord(id);
    }

    public void close()
    {
        store.close();
    }
}
