package com.telnenex.estl.reference;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Base64;

import com.telnenex.estl.model.dao.db.DBAccessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * Every data level lets an action run; only an unset level stops it.
	 */
	public static boolean isActionExecutable() {
		return CONFIG.DATA_PREF != null;
	}

	public static boolean isActionExecutableViaInternetOnly() {
		return CONFIG.DATA_PREF == CONFIG.DATA_LEVEL.INTERNET_FIRST;
	}

	/**
	 * Copies the app's database file to WORKFLOW/ on external storage, where it can be looked at.
	 */
	public static void copyAppDbToExternalStorage(Context context) {
		File db = context.getDatabasePath(DBAccessor.DB_NAME);
		File dir = new File(Environment.getExternalStorageDirectory(), "WORKFLOW");
		try {
			dir.mkdirs();
			InputStream in = new FileInputStream(db);
			OutputStream out = new FileOutputStream(new File(dir, DBAccessor.DB_NAME));
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String secsToHourFormat(long secs) {
		return new SimpleDateFormat("dd-MMM-yyyy::HH:mm:ss").format(new Date(secs * 1000));
	}

	public static boolean isCursorEmpty(Cursor c) {
		return c == null || c.getCount() == 0;
	}

	public static String toString(Serializable o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object fromString(String s) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
		Object o = in.readObject();
		in.close();
		return o;
	}
}
