package com.talbeza.android.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * ファイル操作に関するユーティリティーを提供します。
 */
public final class FileUtils {

	/**
	 * ctor.
	 */
	private FileUtils() {
	}

	/**
	 * 引数で指定されたパスの利用可能な領域を返します.<br>
	 * 引数で指定されたパスが存在しない場合はその親ディレクトリの利用可能な領域を返します.<br>
	 * @param path 確認するパス.
	 * @return
	 * <ul>
	 * <li>成功時: 指定されたパスの利用可能な領域(Byte).</li>
	 * <li>失敗時: 0.</li>
	 * </ul>
	 */
	public static long getAvailableSpace(String path) {
		long avail = 0L;
		File target = new File(path);
		if (!target.exists()) {
			//存在しない場合は親ディレクトリを使う
			target = target.getParentFile();
		}

		try {
			StatFs stat = new StatFs(target.getAbsolutePath());
			avail = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (IllegalArgumentException iae) {
			avail = 0L;
		}

		return avail;
	}

	/**
	 * データ領域に引数のサイズ + 20MB 分の空きがあるか調べる.<br>
	 * @param alert_size アラートサイズ
	 * @return 空きが足りなければfalse.
	 */
	public static boolean hasEnoughSpace(long alert_size) {
		long avail = 0L;

		//20MBの余裕を加える
		long alert = alert_size + (20 * 1024 * 1024);
		String bookPath = Environment.getDataDirectory().getAbsolutePath();
		avail = getAvailableSpace(bookPath);

		return (avail >= alert);
	}

	/**
	 * 指定ディレクトリに引数のサイズ分あるか調べる.<br>
	 * @param path 調べるディレクトリ
	 * @param alert_size アラートサイズ
	 * @return 空きが足りなければfalse.
	 */
	public static boolean hasSpaceFor(String path, long alert_size) {
		String bookPath = Environment.getDataDirectory().getAbsolutePath();

		if (path.startsWith(bookPath)) {
			return hasEnoughSpace(alert_size);
		}

		return (getAvailableSpace(path) >= alert_size);
	}

	/**
	 * 引数のディレクトリが非存在の場合、ディレクトリ作成を行います.<br>
	 * 引数のディレクトリが存在しているファイルである場合、ディレクトリに作り替えてから作成を行います.<br>
	 * 親ディレクトリが存在しない場合は、途中ディレクトリも併せて作成を行います.<br>
	 * @param dirPath 生成するディレクトリ.
	 * @return
	 * <ul>
	 * <li>成功時: true.</li>
	 * <li>失敗時: false.</li>
	 * </ul>
	 */
	public static boolean mkdirsIfAbsent(String dirPath) {
		//引数チェック
		if (dirPath == null) {
			Log.e("PUBLIS", "FileUtils#mkdirs failed. input directory is null!!");
			return false;
		}

		File dir = new File(dirPath);
		if (dir.exists()) {
			if (dir.isDirectory()) {
				//ディレクトリが存在していれば生成は不要
				return true;
			} else {
				//指定されたパスにディレクトリ以外の存在がある場合はそれを削除
				dir.delete();
			}
		}
		return dir.mkdirs();
	}

	/**
	 * 指定されたパスがリンクファイルだったかどうかを返します.<br>
	 * @param path 判定する対象のパス.
	 * @return
	 * <ul>
	 * <li>指定されたパスが正規化したパスと異なるときにtrue</li>
	 * <li>それ以外、もしくは正規化に失敗したときにfalse</li>
	 * </ul>
	 */
	public static boolean isSymbolicLink(String path) {
		if (path == null) {
			Log.e("PUBLIS", "FileUtils#isSymbolicLink failed. input path is null!!");
			return false;
		}

		File f = new File(path);

		boolean isLink = false;
		try {
			if (!path.equals(f.getCanonicalPath())) {
				isLink = true;
			}
		} catch (IOException e) {
		}
		return isLink;
	}
}
