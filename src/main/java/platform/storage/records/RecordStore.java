package platform.storage.records;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import midp.core.midlet.Midlet;

/**
 * MIDP-style record store: records numbered from 1, each store one file under the app's files
 * folder (rms/), rewritten on every change. app.storage.Store and lib.rms.store.RecordFile are
 * this store under other names.
 */
public final class RecordStore
{
    /** Room one store may take, reported through getSizeAvailable. */
    private static final int QUOTA = 1 << 20;
    private static final String SUFFIX = ".rs";
    /** Open stores by name; opening an open store again shares it. */
    private static final Hashtable<String, RecordStore> open = new Hashtable<String, RecordStore>();

    private final String name;
    private final File file;
    private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
    private int nextId = 1;
    private int openCount;

    private RecordStore(String name, File file)
    {
        this.name = name;
        this.file = file;
    }

    private static File dir()
    {
        File dir = new File(Midlet.context.getFilesDir(), "rms");
        dir.mkdirs();
        return dir;
    }

    private static File fileOf(String name) throws IOException
    {
        return new File(dir(), URLEncoder.encode(name, "UTF-8") + SUFFIX);
    }

    /** Opens a store; FileNotFoundException when it is missing and create is false. */
    public static synchronized RecordStore openStore(String name, boolean create) throws IOException
    {
        RecordStore rs = open.get(name);
        if(rs == null)
        {
            rs = new RecordStore(name, fileOf(name));
            if(rs.file.exists())
                rs.load();
            else if(create)
                rs.save();
            else
                throw new FileNotFoundException("no record store " + name);
            open.put(name, rs);
        }
        rs.openCount++;
        return rs;
    }

    /** Names of all stores, or null when there are none. */
    public static synchronized String[] listStores()
    {
        String[] files = dir().list();
        int n = 0;
        for(int i = 0; files != null && i < files.length; i++)
            if(files[i].endsWith(SUFFIX))
                n++;
        if(n == 0)
            return null;
        String[] names = new String[n];
        try
        {
            for(int i = 0; i < files.length; i++)
                if(files[i].endsWith(SUFFIX))
                    names[--n] = URLDecoder.decode(files[i].substring(0, files[i].length() - SUFFIX.length()), "UTF-8");
        } catch(IOException e)
        {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** Deletes a closed store; IOException when it is open or missing. */
    public static synchronized void deleteStore(String name) throws IOException
    {
        if(open.containsKey(name))
            throw new IOException("record store open: " + name);
        if(!fileOf(name).delete())
            throw new FileNotFoundException("no record store " + name);
    }

    private void load() throws IOException
    {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try
        {
            nextId = in.readInt();
            while(true)
            {
                int id;
                try
                {
                    id = in.readInt();
                } catch(EOFException end)
                {
                    break;
                }
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.put(id, data);
            }
        } finally
        {
            in.close();
        }
    }

    /** Writes a temporary file and renames it over the store, so a crash keeps the old one. */
    private void save() throws IOException
    {
        File tmp = new File(file.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
        try
        {
            out.writeInt(nextId);
            for(Iterator<Map.Entry<Integer, byte[]>> it = records.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<Integer, byte[]> e = it.next();
                out.writeInt(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        } finally
        {
            out.close();
        }
        if(!tmp.renameTo(file))
            throw new IOException("cannot write record store " + name);
    }

    private byte[] existing(int id) throws IOException
    {
        byte[] data = records.get(id);
        if(data == null)
            throw new IOException("no record " + id + " in " + name);
        return data;
    }

    private static byte[] copy(byte[] data, int offset, int length)
    {
        byte[] b = new byte[length];
        System.arraycopy(data, offset, b, 0, length);
        return b;
    }

    /** Adds a record and returns its id. */
    public synchronized int addRecord(byte[] data, int offset, int length) throws IOException
    {
        int id = nextId++;
        records.put(id, copy(data, offset, length));
        save();
        return id;
    }

    /** Replaces an existing record. */
    public synchronized void setRecord(int id, byte[] data, int offset, int length) throws IOException
    {
        existing(id);
        records.put(id, copy(data, offset, length));
        save();
    }

    /** A copy of the record; IOException when there is no such record. */
    public synchronized byte[] readRecord(int id) throws IOException
    {
        byte[] data = existing(id);
        return copy(data, 0, data.length);
    }

    /** Deletes a record; its id is not reused. */
    public synchronized void truncate(int id) throws IOException
    {
        existing(id);
        records.remove(id);
        save();
    }

    public synchronized int getNumRecords()
    {
        return records.size();
    }

    /** Bytes the store takes on disk. */
    public synchronized int getSize()
    {
        int size = 4;
        for(Iterator<byte[]> it = records.values().iterator(); it.hasNext();)
            size += 8 + it.next().length;
        return size;
    }

    /** Room left under the quota, or on the disk when that is less. */
    public synchronized int getSizeAvailable()
    {
        return (int)Math.max(0, Math.min(QUOTA - getSize(), file.getParentFile().getUsableSpace()));
    }

    public void close()
    {
        synchronized(RecordStore.class)
        {
            if(--openCount == 0)
                open.remove(name);
        }
    }
}
