package com.teldaria.saverdoctor.mode;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The options of one mode loaded from ModeProvider, edited in memory and written back by save.
 */
public class ModeSession {
	private final ModeBase mode;
	private final LinkedHashMap<Integer, ModeOption> options = new LinkedHashMap<Integer, ModeOption>();
	private boolean modified;

	private ModeSession(ModeBase mode) {
		this.mode = mode;
	}

	/** Returns null when there is no mode or none of its options is stored. */
	public static ModeSession load(ModeBase mode, ContentResolver resolver) {
		if (mode == null) {
			return null;
		}
		Cursor c = resolver.query(ModeProvider.OPTIONS_URI,
				new String[] {"option_id", "value", "defined", "visible"}, "mode_id=?",
				new String[] {String.valueOf(mode.getModeId())}, "option_id");
		if (c == null) {
			return null;
		}
		ModeSession session = new ModeSession(mode);
		try {
			while (c.moveToNext()) {
				session.options.put(c.getInt(0),
						new ModeOption(c.getInt(0), c.getInt(1), c.getInt(2) != 0, c.getInt(3) != 0));
			}
		} finally {
			c.close();
		}
		return session.options.isEmpty() ? null : session;
	}

	public String getName() {
		return mode.getName();
	}

	public int getMode() {
		return mode.getModeId();
	}

	public ModeOption getOption(int id) {
		return options.get(id);
	}

	Collection<ModeOption> getOptions() {
		return options.values();
	}

	public boolean hasOption(int id) {
		return options.containsKey(id);
	}

	/** True when the option is defined and on. */
	public boolean isOptionEnabled(int id) {
		ModeOption option = options.get(id);
		return option != null && option.isDefined() && option.getBoolValue();
	}

	/** True when there is something to save or apply: edits, or options the device does not match. */
	public boolean isActive() {
		if (modified) {
			return true;
		}
		for (ModeOption option : options.values()) {
			if (option.isNonStandard()) {
				return true;
			}
		}
		return false;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** Writes the options back when the session was modified. */
	public void save(ContentResolver resolver) {
		if (!modified) {
			return;
		}
		String modeId = String.valueOf(mode.getModeId());
		for (ModeOption option : options.values()) {
			ContentValues values = new ContentValues();
			values.put("value", option.getIntValue());
			values.put("defined", option.isDefined() ? 1 : 0);
			resolver.update(ModeProvider.OPTIONS_URI, values, "mode_id=? AND option_id=?",
					new String[] {modeId, String.valueOf(option.id)});
		}
		modified = false;
	}

	public void close() {
		options.clear();
	}
}
