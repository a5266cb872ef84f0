/*
 * Keeps an in-memory list of maps that mirrors a folder of map files under the writeable data
 * folder, one file per map, named from the map's name plus ".rsmap". Loading lists the folder and
 * keeps files that are readable and whose names end in rsmap. It hands each file's stream to the
 * subclass's createNewMap to parse. The public add, delete and install calls change the file and
 * the list together so they stay in step. The folder is created whenever its File is fetched. Each
 * insert is preceded by a remove, so the list holds at most one entry among maps that are equal.
 */
package com.selsavio.mapwizard;

import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONException;

public abstract class GeneralMapManager {

    private static Logger log = Logger.getLogger(GeneralMapManager.class);
    private static Logger trace = Logger.getLogger("trace");

    /**
     * Working list of loaded maps; getMaps returns array copies, so callers change it only through
     * addMap, deleteMap and installMap.
     */
    private final ArrayList<RSMap> maps = new ArrayList<RSMap>();
    
    /**
     * Name of the folder, under the writeable data folder, holding the maps.
     */
    private final String mapDirName;

    protected GeneralMapManager(String mapDirName, boolean loadMaps) {
        this.mapDirName = mapDirName;
        // mapDirName must be assigned before this, because loading resolves the folder through
        // getMapPath.
        if (loadMaps) {
            loadMaps();
        }
    }

    public String getMapPath() {
        return Native.getWriteableDataFolder() + File.separator + mapDirName;
    }
    
    protected File getMapFolder() {
        File dir = new File(getMapPath());
        // Because the folder is created here, the exists and isDirectory checks in callers fail
        // only if creation did not succeed.
        SUtility.getOrCreateDirectory(dir);
        return dir;
    }

    protected boolean loadMaps() {
        File mapFolder = getMapFolder();
        if (mapFolder.exists() && mapFolder.isDirectory()) {
            boolean change = false;
            File[] mapFiles = mapFolder.listFiles();
            // A file that fails the suffix or read check, or fails to parse, comes back null and
            // is skipped without changing the list.
            for (File mapCandidate : mapFiles) {
                RSMap newMap = loadRSMap(mapCandidate);
                if (newMap != null) {
                    // Removing first replaces an equal map already in the list with the freshly
                    // read one, instead of keeping both.
                    maps.remove(newMap);
                    maps.add(newMap);
                    change = true;
                }
            }
            return change;
        }
        log.error("Missing maps folder.");
        return false;
    }
    
    protected RSMap loadRSMap(File mapCandidate) {
        if (SUtility.endsWithIgnoreCase(mapCandidate.getName(), "rsmap") && mapCandidate.canRead()) {
            RSMap newMap = null;
            FileInputStream istream = null;
            try {
                istream = new FileInputStream(mapCandidate);
                // Any exception from opening or parsing, checked or not, is logged and leaves
                // newMap null, so a damaged file only drops that one map.
                newMap = createNewMap(istream);
            } catch (Exception e) {
                log.error(e, e);
            } finally {
                if (istream != null) {
                    try {
                        istream.close();
                    } catch (IOException e) {
                        // can't do anything with istream if it doesn't close
                    }
                }
            }
            return newMap;
        }
        return null;
    }

    protected abstract RSMap createNewMap(FileInputStream istream) throws IOException, JSONException;

    protected void saveRSMap(RSMap map) throws IOException {
        File mapFolder = getMapFolder();
        if (mapFolder.exists() && mapFolder.isDirectory()) {
            // Same naming rule as deleteMap and installMap; two map names that reduce to the same
            // string share one file, and the later save overwrites it.
            String name = SUtility.alphaNumeritate(map.getName()) + ".rsmap";
            try {
                FileOutputStream ostream = new FileOutputStream(mapFolder.getAbsolutePath() + "/" + name);
                ostream.write(map.getSerialized().getBytes("UTF8"));
                ostream.close();
            } catch (IOException e) {
                throw e;
            } catch (Exception ee) {
                log.error(ee, ee);
            }
        } else {
            log.error("Missing maps folder.");
        }
    }
    
    protected void deleteMap(RSMap map) throws IOException {
        File mapFolder = getMapFolder();
        if (mapFolder.exists() && mapFolder.isDirectory()) {
            String name = SUtility.alphaNumeritate(map.getName()) + ".rsmap";
            String fullName = mapFolder.getAbsolutePath() + "/" + name;
            File mapFile = new File(fullName);
            // A missing file is reported as an IOException, which the public deleteMap turns into
            // a restored list entry and a false result.
            if (!mapFile.exists()) {
                log.error("Missing maps file " + fullName);
                throw new IOException("Unable to find " + fullName);
            }
            if (!mapFile.delete()) {
                throw new IOException("Unable to delete " + fullName);
            }
        } else {
            log.error("Missing maps folder.");
        }
    }

    public RSMap[] getMaps() {
        return (RSMap[]) maps.toArray(new RSMap[] {});
    }
    
    /**
     * Returns true only when the map was in the list and its file was deleted; after a failed
     * delete the map is put back, at the end of the list.
     */
    public boolean deleteMap(RSMap thisMap, Object deleter) {
        if (trace.isDebugEnabled()) trace.debug("Deleting " + thisMap.debugString());
        if (maps.remove(thisMap)) {
            try {
                deleteMap(thisMap);
                return true;
            } catch (IOException e) {
                maps.add(thisMap);
                return false;
            }
        }
        return false;
    }
    
    public void addMap(RSMap newMap, Object adder) throws IOException {
        if (trace.isDebugEnabled()) trace.debug("Adding " + newMap.debugString());
        // The map is added to the list only after saveRSMap returns, so a save that throws leaves
        // no entry for it.
        maps.remove(newMap);
        saveRSMap(newMap);
        maps.add(newMap);
    }
    
    public boolean installMap(String fileName) {
        File modFile = new File(fileName);
        if (modFile.exists() && modFile.canRead()) {
            // Parsing the candidate first keeps files that createNewMap cannot read out of the map
            // folder, and supplies the name the copy is stored under.
            RSMap testLoad = loadRSMap(modFile);
            if (testLoad == null) {
                log.error("Unable to load as map: '" + fileName + "'.");
                return false;
            }
            try {
                // Stored under the file name that saveRSMap writes and deleteMap looks for.
                Native.copyFile(modFile, new File(getMapFolder(), SUtility.alphaNumeritate(testLoad.getName()) + ".rsmap"));
            } catch (IOException e) {
                log.error(e, e);
                return false;
            }
            // Reloading rereads every file in the folder, so the installed map, and any equal map
            // already held, is replaced by what is on disk.
            loadMaps();
            return true;
        }
        log.error("Can't read or find '" + fileName + "'.");
        return false;
    }
    
}
