/*
 * Builds ad records from JSON text and serves the ad image as decoded bitmaps. createFromJson
 * parses the JSON, or hands it to an EnhancedCreateJsonAd, and fills a new instance. writeToCache
 * streams image bytes to a file named by an MD5 hex of hashKey or hashSource. getBitmap decodes
 * that file, or an asset for file URLs, and caches results per sample size. The create*View
 * methods record size and color before building the view that reads them. Cache and file work
 * share the Ad.class lock, so it runs one call at a time across all ads.
 */
package com.talbeza.netad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.talbeza.android.util.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ad implements Serializable
{
    /**
     * Kept fixed so that ads serialized earlier still deserialize; changing it makes reading
     * existing streams fail.
     */
    private static final long serialVersionUID = -984873595967800210L;
    
    public AdType adType;
    public String appName;
    public String url;
    public String imageUrl; 
    public String line1;
    public String line2;
    public String publisher;
    /**
     * Hashed into the cache file name when hashKey is null. createFromJson sets neither, so a
     * caller must set one before writeToCache or getBitmap can reach a cache file.
     */
    public String hashSource;
    /**
     * Text that is hashed for the cache file name; when non-null it is used instead of hashSource.
     */
    public volatile String hashKey = null;

    /**
     * Set by each create*View method just before its view is built, and read from this Ad by the
     * view constructors; transient, so zero after deserialization.
     */
    protected transient int width;
    protected transient int height;
    protected transient int backgroundColor;
    /**
     * Used for asset access in loadBitmap; transient, so it is null after deserialization and must
     * be set again before an asset image is loaded.
     */
    public transient Context context;
    /**
     * Decoded bitmaps keyed by sample size. A key may map to null when loading failed; getBitmap
     * treats that as a miss and loads again.
     */
    private transient WeakHashMap<Integer, Bitmap> bitmapCache = new WeakHashMap<Integer, Bitmap>();

    /**
     * Returns null when either string is null, the JSON is invalid, its type is unknown or a
     * required key is missing. Otherwise it returns a new Ad with the context and parsed fields,
     * leaving hashSource and hashKey null. A non-null enhanced builder takes over entirely,
     * skipping the parsing and NetAd.init.
     */
    public static Ad createFromJson(Context context, String adClassName, String jsonString,
                                    EnhancedCreateJsonAd enhanced)
    {
        Ad result = null;
        
        AdType adType = AdType.NONE;
        String url = null;
        String imageUrl = null;
        String line1 = null;
        String line2 = null;
        String application = null;
        String publisher = null;
        
        if ((jsonString == null) || (adClassName == null)) {
            // パラメータが nullの場合は広告が存在しないということで
            return result;
        }
        
        if (enhanced != null) {
            result = enhanced.createAd(context, adClassName, jsonString);
            return result;
        }
        
        try {
            JSONObject jobj = new JSONObject(jsonString);
            // Absent type means standard, e.g.
            // {"url":"u","line1":"a","line2":"b","application":"x","publisher":"p"} yields a
            // STANDARD ad with a null imageUrl.
            String typeString = "standard"; 
            if (jobj.has("type")) {
                typeString = jobj.getString("type");
            }
            
            if (typeString == null) {
                Log.e("PUBLIS", "Can not get adtype.");
                return result;                
            }
            // typeStringを判別してadtype決定
            try {
                // An IllegalArgumentException or NullPointerException thrown by fromName is
                // treated as no ad.
                adType = AdType.fromName(typeString);
            }
            catch (IllegalArgumentException e) {
                Log.e("PUBLIS", "Unknown adtype.");
                return result;
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                return result;
            }
            
            // SDK用パラメータを取り出し
            if (adType == AdType.STANDARD) {
                // STANDARD Ad
                url = jobj.getString("url");
                // image_url is optional only here. BANNER requires it, and getString on a missing
                // key throws JSONException, which ends in the null return.
                if (jobj.has("image_url")) {
                    imageUrl = jobj.getString("image_url");
                }    
                line1 = jobj.getString("line1");
                line2 = jobj.getString("line2");
                
            } else if (adType == AdType.BANNER) {
                // BANNER Ad
                url = jobj.getString("url");
                imageUrl = jobj.getString("image_url");
                
            } else if (adType == AdType.HTML) {
                // HTML Ad
                url = jobj.getString("url");
                
            } else {
                Log.e("PUBLIS", "Unknown adtype.");
                return result;
            }

            // appName, publisherを取り出し
            application = jobj.getString("application");
            // application and publisher are required for every type; NetAd.init runs only after
            // all keys were read.
            publisher = jobj.getString("publisher");
            
            // NetAd初期化
            NetAd.init();
            
        } catch (JSONException e) {
            // JSONが正しくない
            //  => 広告が存在しないということで
            e.printStackTrace();
            return result;
        }

        if (application == null) {
            Log.e("PUBLIS", "Can not get application name from NetAd.");
        } else {
            // インスタンスを作成する
            result = new Ad();
            result.context = context;

            // パラメータ代入
            result.adType = adType;
            result.appName = application;
            result.publisher = publisher;
            result.url = url;
            result.imageUrl = imageUrl;
            result.line1 = line1;
            result.line2 = line2;
        }

        return result;
    }

    private Bitmap loadBitmap(int sampleSize) {
        Bitmap result = null;
        do {
            if (imageUrl == null) {
                break;
            }

            Uri imageUri = Uri.parse(imageUrl);

            String scheme = (imageUri == null) ? null : imageUri.getScheme();
            if ((scheme == null) || (scheme.equals("file") == false)) { // イメージURLが URI（scheme != "file"）形式の場合
                String path = getCacheFilePath();
                if (path == null) {
                    break;
                }
                result = BitmapUtils.decodeFile(path, sampleSize);
            } else { // イメージURLがAssets（"file:///android_assets/"）の場合
                String assetName = imageUri.getPath();

                if (assetName.startsWith("/android_assets/") == false) {
                    break;
                }

                try {
                    assetName = assetName.substring("/android_assets/".length());
                    
                    InputStream bis;
                    bis = context.getAssets().open(assetName);
                    // decodeSampled takes two streams, so the same asset is opened twice.
                    InputStream sizeStream = context.getAssets().open(assetName);
                    result = BitmapUtils.decodeSampled(bis, sizeStream, sampleSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } while (false);

        return result;
    }

    /*
     * hashKey, hashSourceからキャッシュファイルの名前を作成する
     * 
     * キャッシュファイル名は MD5ハッシュから求められる
     */
    private String computeHashKey() {
        String result = null;
        do {
            byte[] bytes;
            // With neither hashKey nor hashSource there is no name, and getCacheFilePath returns
            // null.
            if ((hashKey == null) && (hashSource == null)) {
                break;
            }

            try {
                MessageDigest digester = MessageDigest.getInstance("MD5");
                // hashKey wins when both are set. getBytes uses the platform default charset, so
                // for non-ASCII text the name depends on it.
                if (hashKey == null) {
                    bytes = digester.digest(hashSource.getBytes());
                } else {
                    bytes = digester.digest(hashKey.getBytes());
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                break;
            }

            // Each byte goes through Integer.toHexString of its signed int value without padding:
            // 0x0a gives "a" and 0xab (-85) gives "ffffffab". The name therefore has no fixed
            // length, and a file is found again only if this same method names it.
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(Integer.toHexString((int) b));
            }
            result = hex.toString();
        } while (false);

        return result;
    }

    /**
     * Joins a fixed directory under the app's data folder with the hash name; null when
     * computeHashKey has no input.
     */
    private String getCacheFilePath() {
        String hashKey = computeHashKey();
        if (hashKey == null) {
            return null;
        }

        StringBuilder path = new StringBuilder("/data/data/com.talbeza.android.sh_bleach");
        path.append(File.separatorChar);
        path.append(hashKey);

        return path.toString();
    }

    /*
     * InputStreamからオブジェクトを復元する処理
     * writeObject(ObjectOutputStream)のオブジェクトと対称な形に保つ
     */
    private void readObject(ObjectInputStream ois) throws IOException,
                              ClassNotFoundException
    {
        // Must read the same values in the same order as writeObject writes them; a change to one
        // must be mirrored in the other.
        ois.defaultReadObject();
        adType = (AdType)ois.readObject();
        appName = (String)ois.readObject();
        url = (String)ois.readObject();
        publisher = (String)ois.readObject();
        imageUrl = (String)ois.readObject();
        line1 = (String)ois.readObject();
        line2 = (String)ois.readObject();

        hashSource = (String)ois.readObject();
        hashKey = (String)ois.readObject();

        // Field initializers do not run during deserialization, so without this the transient
        // cache would be null and getBitmap would throw.
        bitmapCache = new WeakHashMap<Integer, Bitmap>();
    }

    /*
     * このオブジェクトをOutputStreamに出力する処理
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        oos.writeObject(adType);
        oos.writeObject(appName);
        oos.writeObject(url);
        oos.writeObject(publisher);
        oos.writeObject(imageUrl);
        oos.writeObject(line1);
        oos.writeObject(line2);

        oos.writeObject(hashSource);
        oos.writeObject(hashKey);
    }

    /**
     * 指定したinSampleSizeでデコードされたBitmapを返す。
     * キャッシュに残っていればそれを返す。
     *
     * @param inSampleSize デコード時のサンプルサイズ
     * @return デコードされたBitmap
     */
    public final Bitmap getBitmap(int inSampleSize) {
        // Locks on the class, not the instance, so loads and cache writes of all ads run one at a
        // time. A stored non-null bitmap is returned. Otherwise loadBitmap runs, and its result,
        // even null, is stored under the sample size. For example, a second getBitmap(4) returns
        // the bitmap from the first.
        synchronized (Ad.class) {
            Bitmap result = null;
            if (bitmapCache.containsKey(inSampleSize)) {
                result = bitmapCache.get(inSampleSize);
                if (result != null) {
                    return result;
                }
                // ガベージコレクションにより参照がクリアされた
                bitmapCache.remove(inSampleSize);
            }
            result = loadBitmap(inSampleSize);
            bitmapCache.put(inSampleSize, result);
            return result;
        }
    }

    /**
     * キャッシュにデータを追加する。 InputStreamからイメージを読み込み、 getBitmap(int)<br>
     * で使用可能な形式でファイルに書き込む。
     * @param is 追加するデータのストリーム
     * @return true: データ追加に成功した場合 / false: データ追加に失敗した場合
     */
    public final boolean writeToCache(InputStream is) {
        // Needs hashKey or hashSource set so that a cache path exists. Copies the stream in 50 KiB
        // chunks until read returns -1 or 0. In the finally block, so also after a failure,
        // hasBitmap checks that the file decodes; if not, the file is deleted and false returned.
        // The lock is reentrant, so the nested getBitmap call does not block.
        synchronized (Ad.class) {
            boolean result = true;
            // image_url用バイナリ取得 & ファイル出力
            String imageDir = getCacheFilePath();
            FileOutputStream imageWriter = null;
            try {
                imageWriter = new FileOutputStream(imageDir);
    
                byte[] buffer = new byte[50 * 1024];
                int readSize = 0;
                do {
                    readSize = is.read(buffer);
    
                    if (readSize <= 0) {
                        break;
                    }
                    imageWriter.write(buffer, 0, readSize);
                } while (true);
    
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (imageWriter != null) {
                    try {
                        imageWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
    
                // Bitmap取得失敗の場合はファイル削除
                if (!hasBitmap()) {
                    File f = new File(imageDir);
                    if (f.isDirectory() == false && f.exists()) {
                        f.delete();
                    }
                    result = false;
                }
            }
    
            return result;
        }
    }

    /** 広告のURLを取得する
     * @return 広告のURL
     */
    public String getUrl() {
    	return url;
    }
    
    /** 
     * バナーを構成するView一式を作成して返す
     */
    public final View createBannerView(Context context, int width, int height, int backgroundColor) {
    	// The fields are set before construction because the view reads them from this Ad in its
    	// constructor.
    	this.width = width;
    	this.height = height;
    	this.backgroundColor = backgroundColor;
    	
    	return new NetAdBannerAdView(context, this);
    }

    /** 
     * Htmlを構成するView一式を作成して返す
     */
    public final View createHtmlView(Context context, int width, int height, int backgroundColor) {
    	this.width = width;
    	this.height = height;
    	this.backgroundColor = backgroundColor;
    	
    	return new NetAdHtmlAdView(context, this);
    }

    /** 
     * スタンダード型を構成するView一式を作成して返す
     */
    public final View createStandardView(Context context, int width, int height, int backgroundColor) {
    	this.width = width;
    	this.height = height;
    	this.backgroundColor = backgroundColor;
    	
    	return new NetAdStandardAdView(context, this);
    }
    
    
    /** 
     * キャッシュに画像が含まれているかどうかを返す
     */
    public final boolean hasBitmap() {
        boolean result = false;
        // Probes by decoding at sample size 30, which also leaves that bitmap cached under key 30
        // for later calls.
        Bitmap bmp = getBitmap(30);
        if (bmp != null) {
            result = true;
        }
        return result;        
    }
}
