/*
 * Keeps, for each StorageType, a list of candidate storage directories and picks the directory
 * downloads go to. initStoragePaths fills storagePaths with ":"-joined candidates and builds
 * appRootDirs. filterTypes and collectPaths then keep only candidates that pass isUsableDir and
 * lie on a volume reported by getMountedVolumes. updateStorage combines those checks with the
 * preferred path from preferences, hands a read list and a single write path to MGFileManager, and
 * returns OK, ERROR or SETTING_REQUEST. Each instance reruns updateStorage when the
 * download-target setting changes or media events arrive, and reports results through
 * package-scoped broadcasts.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;


import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * ストレージを管理するクラス
 */
public class StorageManager{
    /**
     * 各StorageTypeのデータ格納先パスのサフィックスを管理するハッシュ
     */
    private static final Map<StorageType, String> pathSuffixes = new EnumMap<StorageType, String>(StorageType.class);
    
    static {
        // デフォルトのStorageType
        pathSuffixes.put(StorageType.DEFAULT, StorageConfig.dataDirPath);
        // 外部ストレージ
        pathSuffixes.put(StorageType.EXTERNAL, StorageConfig.dataDirPath);
        // 旧外部ストレージ
        pathSuffixes.put(StorageType.EXTERNAL_OLD, StorageConfig.cachePath);
    }
    
    /**
     * マウントポイントとの比較方法のフラグ。前方一致(true)か、マウントポイント＋サフィックスとの完全一致(false)か
     */
    private static final Map<StorageType, Boolean> prefixMatchFlags = new EnumMap<StorageType, Boolean>(StorageType.class);
    
    static{
        // デフォルトのStorageTypeは前方一致で比較
        prefixMatchFlags.put(StorageType.DEFAULT, true);
        // 外部ストレージは完全一致で比較
        prefixMatchFlags.put(StorageType.EXTERNAL, false);
        // 旧外部ストレージは完全一致で比較
        prefixMatchFlags.put(StorageType.EXTERNAL_OLD, false);
    }
    
    /**
     * Maps each type to its ":"-joined candidates as set by initStoragePaths. Every reader splits
     * the entry directly, so a type with no entry throws NullPointerException; initStoragePaths
     * must run before construction or any path query.
     */
    private static final Map<StorageType, String> storagePaths = new EnumMap<StorageType, String>(StorageType.class);
    /**
     * Cached mount points; the list object is also the lock for refreshing it, mountListDirty and
     * appRootDirs. getMountedVolumes rebuilds it only while mountListDirty is true.
     */
    static final List<String> mountedVolumes = new ArrayList<String>();
    /**
     * Starts true so the first getMountedVolumes call builds the list; the media receiver sets it
     * again on every media event.
     */
    static boolean mountListDirty = true;

    final Context context;
    private final Observer preferenceObserver;
    private final BroadcastReceiver mediaReceiver;
    private static final List<String> appRootDirs = new ArrayList<String>();
    
    /**
     * Volatile because the media receiver reads it; while it is false, a bad removal of a
     * non-default preferred path sets needsSetting.
     */
    volatile boolean busy = false;
    /**
     * Once true, every later updateStorage that reaches the end returns SETTING_REQUEST instead of
     * OK; nothing in this class sets it back to false.
     */
    boolean needsSetting = false;
    
    /**
     * Registers the preference observer and the media receiver, then runs one updateStorage so
     * MGFileManager gets directories at once; that first result is discarded.
     */
    StorageManager(Context context){
        this.context = context;
        this.preferenceObserver = new Observer(){
            @Override
            public void update(Observable observable, Object data){
                // The notification data is parsed as an int resource id, so data whose text is not
                // a number throws NumberFormatException here.
                if(observable instanceof PublisPreferenceManager){
                    // 保存先パスの設定キー
                    if(Integer.parseInt(data.toString()) == R.string.setting_key_download_target){
                        updateStorage();
                    }
                }
            }
        };
        PublisPreferenceManager.getInstance().addObserver(preferenceObserver);
        IntentFilter mediaReceiverFilter = new IntentFilter();
        mediaReceiverFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaReceiverFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaReceiverFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);        
        // Media broadcasts carry a file: URI for the volume; without this scheme the filter would
        // match none of them.
        mediaReceiverFilter.addDataScheme("file");
        mediaReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                // Marks the mount cache stale and rebuilds appRootDirs under the same lock. This
                // keeps getMountedVolumes from copying a half-cleared appRootDirs.
                synchronized(mountedVolumes){
                    mountListDirty = true;
                    collectRootDirs(StorageManager.this.context);
                }
                // The list-changed broadcast below goes out for every media event, whatever the
                // update result.
                MGFileManager.StorageUpdateResult result = updateStorage();
                {
                    Intent i = new Intent("com.talbeza.android.sh_bleachStorageManager.ACTION_DOWNLOAD_TARGET_ITEM_LIST_CHANGED");
                    i.setPackage(StorageManager.this.context.getPackageName());
                    StorageManager.this.context.sendBroadcast(i);
                }
                // Results are reported only for unmount and bad removal; a mount event only sends
                // the list-changed broadcast.
                if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                        || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)){
                    if(result == MGFileManager.StorageUpdateResult.ERROR){
                        Intent i = new Intent("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR");
                        i.setPackage(StorageManager.this.context.getPackageName());
                        StorageManager.this.context.sendBroadcast(i);
                    }else if(result == MGFileManager.StorageUpdateResult.SETTING_REQUEST){
                        Intent i = new Intent("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST");
                        i.setPackage(StorageManager.this.context.getPackageName());
                        StorageManager.this.context.sendBroadcast(i);
                    }else{
                        // On a bad removal with a non-error result, no OK broadcast is sent. The
                        // bad-removal broadcast is sent only when the preferred path differs from
                        // the default path.
                        if(intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)){
                            String preferredPath = getPreferredPath();
                            if(!getDefaultPath().equals(preferredPath)){
                                if(!busy){
                                    needsSetting = true;
                                }
                                Intent i = new Intent("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_BAD_REMOVAL");
                                i.setPackage(StorageManager.this.context.getPackageName());
                                StorageManager.this.context.sendBroadcast(i);
                            }
                        }else if(result == MGFileManager.StorageUpdateResult.OK){
                            Intent i = new Intent("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_OK");
                            i.setPackage(StorageManager.this.context.getPackageName());
                            StorageManager.this.context.sendBroadcast(i);
                        }
                    }
                }
            }
        };
        // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver; system media
        // broadcasts still arrive.
        this.context.registerReceiver(mediaReceiver, mediaReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
        updateStorage();
    }
    
    /**
     * Builds a type's ":"-joined candidates. Each non-null entry from getExternalFilesDirs that ends in
     * "/files" adds its parent, e.g. "/storage/X/files" gives "/storage/X". Then each
     * StorageConfig.externalSdPaths entry is added with the type's suffix.
     */
    private static String getStoragePath(Context context, StorageType type){
        ArrayList<String> pathList = new ArrayList<String>();
        // Entries can be null for a volume that is not available at the moment, so they are
        // skipped.
        for(File file : context.getExternalFilesDirs(null)){
            if(file != null){
                String storagePath = file.getAbsolutePath();
                int lastIndex = (storagePath.length() - "/files".length());
                if("/files".equals(storagePath.substring(lastIndex))){
                    pathList.add(storagePath.substring(0, lastIndex));
                }else{
                    Log.w("PUBLIS", "StorageManager: ContextCompat#getExternalFilesDirs() returns non-standard directory structure.");
                }
            }
        }
        for(String sdPath : StorageConfig.externalSdPaths){
            if(!pathList.contains(sdPath)){
                pathList.add(sdPath + getPathSuffix(type));
            }
        }
        return joinPaths(pathList);
    }
    
    private static String getPathSuffix(StorageType storageType){
        return pathSuffixes.get(storageType);
    }
    
    /**
     * Joins with ":" and drops the trailing separator, so ["/a", "/b"] gives "/a:/b". An empty
     * list logs an error and gives "", which later splits into a single empty entry.
     */
    private static String joinPaths(ArrayList<String> paths){
        String ret;
        if(paths.isEmpty()){
            Log.e("PUBLIS", "StorageManager#concatPath path is null or empty");
            ret = "";
        }else{
            StringBuilder builder = new StringBuilder();
            for(String s : paths){
                builder.append(s).append(":");
            }
            builder.deleteCharAt(builder.length()-1);
            ret = builder.toString();
        }
        return ret;
    }
    
    /**
     * A candidate is kept when it passes isUsableDir, MGFileManager.isFileValid returns false for
     * it, and it lies on a mounted volume. Matching uses the type's prefixMatchFlags entry. Order
     * is kept and repeats within the type are dropped. In writable mode, isUsableDir may create
     * missing directories as a side effect.
     */
    private static List<String> filterAccessiblePaths(StorageType storageType, List<String> mountedVolumes, boolean writable){
        List<String> storagePaths = new ArrayList<String>();
        String[] pathArray = StorageManager.storagePaths.get(storageType).split(":");
        String pathSuffix = getPathSuffix(storageType);
        boolean prefixMatch = prefixMatchFlags.get(storageType);
        for(String storagePath : pathArray){
            if(isUsableDir(storagePath, writable)){
                if(!MGFileManager.isFileValid(storagePath)){
                    boolean found = false;
                    for(String mountedVolume : mountedVolumes){
                        if(prefixMatch){
                            String dirPath = storagePath;
                            // Both sides end in a separator before the prefix test, so volume "/v"
                            // becomes "/v/". It matches "/v/x/" but not "/v2/x/".
                            if(!dirPath.endsWith(File.separator)){
                                dirPath += File.separator;
                            }
                            if(!mountedVolume.endsWith(File.separator)){
                                // Only the loop variable changes; the entries in the shared mount
                                // list stay as they were.
                                mountedVolume += File.separator;
                            }
                            if(dirPath.startsWith(mountedVolume)){
                                found = true;
                            }
                        }else{
                            // Exact match: with suffix "/d", volume "/v" accepts only "/v/d", not
                            // "/v/d/sub".
                            if(storagePath.equals(mountedVolume + pathSuffix)){
                                found = true;
                            }
                        }
                        if(found){
                            if(!storagePaths.contains(storagePath)){
                                storagePaths.add(storagePath);
                            }
                            break;
                        }
                    }
                }
            }
        }
        return storagePaths;
    }
    
    /**
     * Returns an unmodifiable list of one type's usable candidates, using the current mount list.
     */
    static List<String> getStoragePaths(StorageType type, boolean isWritable){
        return collectPaths(new StorageType[]{type}, isWritable);
    }
    
    /**
     * Removes empty leftover directories of both external types, climbing toward the root; DEFAULT
     * candidates are never touched.
     */
    static void deleteEmptyExternalDirs(){
        deleteEmptyDirs(StorageType.EXTERNAL);
        deleteEmptyDirs(StorageType.EXTERNAL_OLD);
    }
    
    /**
     * DEFAULT gets a single candidate: the primary external storage root plus its suffix. The
     * external types get lists from getStoragePath. Building appRootDirs under the mountedVolumes
     * lock matches the locking used by the media receiver.
     */
    public static void initStoragePaths(Context context){
        // デフォルトのStorageTypeにおける各パスを初期化
        String defaultStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + getPathSuffix(StorageType.DEFAULT);
        storagePaths.put(StorageType.DEFAULT, defaultStoragePath);
        String externalStoragePath = getStoragePath(context, StorageType.EXTERNAL);
        storagePaths.put(StorageType.EXTERNAL, externalStoragePath);
        String externalStoragePathOld = getStoragePath(context, StorageType.EXTERNAL_OLD);
        storagePaths.put(StorageType.EXTERNAL_OLD, externalStoragePathOld);
        synchronized(mountedVolumes){
            collectRootDirs(context);
        }
    }
    
    /**
     * Returns true for a readable, or when forWriting writable, directory, and also for any path
     * that exists at all. A missing path fails for reading. For writing, the path is created only
     * if it still exists after every dataDirPath and cachePath occurrence is removed, so "/v" +
     * dataDirPath is created only when "/v" exists. A failed creation returns false.
     */
    static boolean isUsableDir(String dirPath, boolean forWriting){
        boolean ret = true;
        File file = new File(dirPath);
        boolean usable = ((forWriting ? file.canWrite() : file.canRead()) && file.isDirectory()) ? true : false;
        if(!usable){
            usable = file.exists();
            if(!usable){
                if(!forWriting){
                    ret = usable;
                }else{
                    // 親ディレクトリが存在する場合のみディレクトリを作成する
                    String prefPath = dirPath.replace(StorageConfig.dataDirPath, "");
                    prefPath = prefPath.replace(StorageConfig.cachePath, "");
                    boolean dirExists = new File(prefPath).exists();
                    if(!dirExists){
                        ret = usable;
                    }else{
                        boolean isSucceed = MGFileManager.createDirectories(dirPath);
                        if(!isSucceed){
                            ret = false;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Keeps, in the given order, the types with at least one accessible path; types with none are
     * dropped.
     */
    private static StorageType[] filterTypes(StorageType[] types, boolean forWriting){
        List<String> mountedVolumes = getMountedVolumes();
        List<StorageType> typeList = new ArrayList<StorageType>();
        for(StorageType type : types){
            if(filterAccessiblePaths(type, mountedVolumes, forWriting).size() > 0){
                typeList.add(type);
            }
        }
        StorageType[] filteredTypes = new StorageType[typeList.size()];
        typeList.toArray(filteredTypes);
        return filteredTypes;
    }
    
    /**
     * Concatenates the raw, unchecked candidates of all given types in type order; accessibility
     * is not tested.
     */
    private static String[] splitPaths(StorageType[] types){
        ArrayList<String> list = new ArrayList<String>();
        for(StorageType type : types){
            String[] paths = storagePaths.get(type).split(":");
            if(paths == null){
                throw new IllegalArgumentException("Input StorageType is Invalid!");
            }
            list.addAll(Arrays.asList(paths));
        }
        String[] arr = new String[list.size()];
        list.toArray(arr);
        return arr;
    }

    /**
     * Filter for the result actions that this class's media receiver and callers broadcast, for
     * listeners of storage update outcomes.
     */
    static final IntentFilter getStorageUpdateFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR");
        filter.addAction("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST");
        filter.addAction("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_FINISH_REQUEST");
        filter.addAction("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_BAD_REMOVAL");
        filter.addAction("com.talbeza.android.sh_bleachStorageManager.ACTION_STORAGE_UPDATE_RESULT_OK");
        return filter;
    }

    /**
     * Reads the mount list once and uses it for every type. Repeats across types are kept, and the
     * result is unmodifiable.
     */
    private static List<String> collectPaths(StorageType[] storageTypes, boolean writable){
        List<String> pathList = new ArrayList<String>();
        List<String> mountedVolumes = getMountedVolumes();
        for(StorageType storageType : storageTypes){
            pathList.addAll(filterAccessiblePaths(storageType, mountedVolumes, writable));
        }
        return Collections.unmodifiableList(pathList);
    }

    /**
     * Callers hold the mountedVolumes lock. Each path drops a trailing "/files" and then a
     * trailing dataDirPath, so "/v" + dataDirPath + "/files" becomes "/v".
     */
    private static void collectRootDirs(Context context){
        appRootDirs.clear();
        
        File[] dirs = context.getExternalFilesDirs(null);
        if(dirs != null){
            for(File dir : dirs){
                if(dir != null){
                    String path = dir.getAbsolutePath();
                    if(path == null){    
                        path = null;
                    }else{
                        if(path.endsWith("/files")){
                            path = path.substring(0, path.lastIndexOf("/files"));
                        }
                        String dataDirPath = StorageConfig.dataDirPath;
                        if(path.endsWith(dataDirPath)){
                            path = path.substring(0, path.lastIndexOf(dataDirPath));
                        }
                    }
                    if(path != null){
                        appRootDirs.add(path);
                    }
                }
            }
        }
    }
    
    /**
     * For each candidate, deletes the directory while it is empty or cannot be listed, then moves
     * to its parent. It stops at "/", a non-empty directory or a failed delete. Empty "/v/a/b"
     * inside an otherwise empty "/v/a" removes both and stops at "/v" if "/v" holds other entries.
     */
    private static void deleteEmptyDirs(StorageType storageType){
        String[] paths = storagePaths.get(storageType).split(":");
        for(String path : paths){
            // 空のディレクトリを親に向かって削除していく
            while(path != null && !path.equals("/")){
                File dir = new File(path);
                String[] files = dir.list();
                // dir.list() is also null for a missing path; the delete then fails and the loop
                // ends for that candidate.
                if(files == null || files.length == 0){
                    if(dir.delete()){
                        path = dir.getParent();
                    }else{
                        break;
                    }
                }else{
                    break;
                }
            }
        }
    }
    
    static final IntentFilter getDownloadListFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talbeza.android.sh_bleachStorageManager.ACTION_DOWNLOAD_TARGET_ITEM_LIST_CHANGED");
        return filter;
    }
    
    /**
     * Raw write-type candidates from splitPaths, with no access or mount check.
     */
    static String[] getWritableEntries() {
        return splitPaths(StorageConfig.defaultStorageTypes);
    }
    
    static String[] getReadableEntries() {
        return splitPaths(StorageConfig.allStorageTypes);
    }
    
    static StorageType[] getWritableTypes(){
        return StorageConfig.defaultStorageTypes;
    }

    /**
     * filterTypes and collectPaths each run filterAccessiblePaths, so kept types are checked twice
     * and may create directories during the first pass.
     */
    static List<String> getWritablePaths(){
        return collectPaths(filterTypes(StorageConfig.defaultStorageTypes, true), true);
    }
    
    static List<String> getReadablePaths(){
        return collectPaths(filterTypes(StorageConfig.allStorageTypes, false), false);
    }

    /**
     * Returns the shared cached list itself, so callers see later refreshes. Above API level M it
     * copies appRootDirs. At M and below it waits 800 ms, runs the mount command and takes the
     * mount point from each output line.
     */
    public static List<String> getMountedVolumes(){
        synchronized(mountedVolumes){
            if(!mountListDirty){
                return mountedVolumes;
            }
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                mountedVolumes.clear();
                mountedVolumes.addAll(appRootDirs);
                mountListDirty = false;
            }else{
                SystemClock.sleep(800);
                BufferedReader in = null;
                try{
                    Process process = Runtime.getRuntime().exec("mount");
                    in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    mountedVolumes.clear();
                    String line;
                    while((line = in.readLine()) != null){
                        // mountの出力の2列目（マウントポイント）を取得
                        try{
                            // Takes the text between the first and second spaces, so "dev /mnt/sd
                            // vfat rw" gives "/mnt/sd". Lines with fewer than two spaces throw and
                            // are skipped, and "/" itself is left out.
                            int s = 1 + line.indexOf(' ');
                            int e = line.indexOf(' ', s);
                            String volume = line.substring(s, e);
                            if(!volume.equals(File.separator)){
                                mountedVolumes.add(volume);
                            }
                        }catch(IndexOutOfBoundsException e){}
                    }
                }catch(IOException e){}
                finally {
                    if(in != null){
                        try{
                            in.close();
                        }catch (IOException e){}
                    }
                }
                // Set even after an IOException, so a failed or partial read stays cached until
                // the next media event.
                mountListDirty = false;
            }
            return mountedVolumes;
        }
    }

    /**
     * The first DEFAULT candidate; initStoragePaths stores a single path for DEFAULT, so this is
     * that path.
     */
    static String getDefaultPath(){
        String[] entries = StorageManager.storagePaths.get(StorageType.DEFAULT).split(":");
        return entries[0];
    }

    /**
     * Reads the download-target setting. A value that is neither the default path nor ends with
     * EXTERNAL's suffix has EXTERNAL_OLD's suffix replaced by EXTERNAL's and is saved. For
     * example, "/v" + cachePath becomes "/v" + dataDirPath.
     */
    static String getPreferredPath(){
        PublisPreferenceManager pm = PublisPreferenceManager.getInstance();
        String path = (String)pm.getValue(R.string.setting_key_download_target);
        if(!path.equals(getDefaultPath()) && !path.endsWith(getPathSuffix(StorageType.EXTERNAL))){
            path = path.replace(getPathSuffix(StorageType.EXTERNAL_OLD), getPathSuffix(StorageType.EXTERNAL));
            pm.setValue(R.string.setting_key_download_target, path);
            pm.save();
        }
        return path;
    }

    /**
     * Returns ERROR when no type is readable or writable, when the default path is unusable for
     * writing, or when the preferred path is the default but is not a writable candidate. Returns
     * SETTING_REQUEST when the preferred path is unusable or absent from the writable candidates,
     * or when needsSetting is set. Otherwise the preferred path goes first in the read list,
     * followed by every other readable path, and is the only write directory.
     */
    final MGFileManager.StorageUpdateResult updateStorage(){
        context.getExternalFilesDirs(null);
        StorageType[] readableTypes = filterTypes(StorageConfig.allStorageTypes, false);
        StorageType[] writableTypes = filterTypes(StorageConfig.defaultStorageTypes, true);
        if(readableTypes.length == 0){
            return MGFileManager.StorageUpdateResult.ERROR;
        }else if(writableTypes.length == 0){
            return MGFileManager.StorageUpdateResult.ERROR;
        }
        String preferredPath = getPreferredPath();
        // Runs after getPreferredPath, which may already have rewritten and saved the setting.
        // With forWriting, this check can create the default directory.
        if(!isUsableDir(getDefaultPath(), true)){
            return MGFileManager.StorageUpdateResult.ERROR;
        }
        if(isUsableDir(preferredPath, true)){
            boolean found = false;
            // Once found is true, the remaining types skip their lookups.
            for(StorageType type : writableTypes){
                if(!found){
                    List<String> pathList = getStoragePaths(type, true);
                    if(pathList.contains(preferredPath)){
                        found = true;
                    }
                }
            }
            if(!found){
                if(getDefaultPath().equals(preferredPath)){
                    return MGFileManager.StorageUpdateResult.ERROR;
                }
                return MGFileManager.StorageUpdateResult.SETTING_REQUEST;
            }
            List<String> pathList = new ArrayList<String>();
            pathList.add(preferredPath);
            // Readable types are visited in StorageConfig.allStorageTypes order, and a path listed
            // under two types is added twice.
            for(StorageType type : readableTypes){
                List<String> paths = getStoragePaths(type, false);
                for(String path : paths){
                    if(!path.equals(preferredPath)){
                        pathList.add(path);
                    }
                }
            }
            String[] entries = new String[pathList.size()];
            pathList.toArray(entries);
            MGFileManager.setStorageDirs(entries, new String[]{preferredPath});
            
            // Checked only after setStorageDirs, so MGFileManager is updated even when a setting
            // request is returned.
            if(needsSetting){
                return MGFileManager.StorageUpdateResult.SETTING_REQUEST;
            }
            return MGFileManager.StorageUpdateResult.OK;
        }
        return MGFileManager.StorageUpdateResult.SETTING_REQUEST;
    }
}
