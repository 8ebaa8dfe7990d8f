/*
 * Reads the figures from /proc on each call and caches nothing; a failed read gives "-1" and an
 * unknown key gives null. Each disk row splits a folder's file system into free space, the
 * folder's own file sizes and the rest, in MB and whole percents. One unreadable folder turns the
 * whole reply into an error.
 */
package com.telvirel.areka.stubs.amond;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the AMOND stand-in: the OS figures of this machine (getOsInfo) and the disk tables
 * (getOsInfoArray), computed from /proc and the file systems.
 * getOsInfo keys: CPU_COUNT, LOAD_AVERAGE, MEM_TOTAL_MB, MEM_FREE_MB, MEM_USED_PERC, PROCESS_COUNT,
 * UPTIME_SEC. getOsInfoArray keys: DISK_INFO_*, one row of 8 values for each folder of the settings.
 */
class OsInfo {

	static final String[] KEYS = { "CPU_COUNT", "LOAD_AVERAGE", "MEM_TOTAL_MB", "MEM_FREE_MB",
			"MEM_USED_PERC", "PROCESS_COUNT", "UPTIME_SEC" };

	private static final long MB = 1024 * 1024;

	private final AmondServer mServer;

	OsInfo(AmondServer aServer) {
		mServer = aServer;
	}

	Object[] getValue(String aKey) {
		String value = compute(aKey);
		return (value == null) ? AmondServer.status("Unknown OS info key: " + aKey) : AmondServer.reply(value);
	}

	/** @return the value of aKey, or null for an unknown key */
	String compute(String aKey) {
		try {
			switch (aKey) {
			case "CPU_COUNT":
				return String.valueOf(Runtime.getRuntime().availableProcessors());
			case "LOAD_AVERAGE":
				return read("/proc/loadavg").split("\\s+")[0];
			case "MEM_TOTAL_MB":
				return String.valueOf(memInfo("MemTotal") / 1024);
			case "MEM_FREE_MB":
				return String.valueOf(memInfo("MemAvailable") / 1024);
			case "MEM_USED_PERC":
				long total = memInfo("MemTotal");
				return String.valueOf(100 * (total - memInfo("MemAvailable")) / total);
			case "PROCESS_COUNT":
				File[] entries = new File("/proc").listFiles((dir, name) -> name.matches("\\d+"));
				return String.valueOf(entries == null ? 0 : entries.length);
			case "UPTIME_SEC":
				return read("/proc/uptime").split("[\\s.]+")[0];
			default:
				return null;
			}
		} catch (IOException e) {
			return "-1";
		}
	}

	Object[] getArray(String aKey) {
		if (!aKey.startsWith("DISK_INFO_")) {
			return AmondServer.status("Unknown OS info array key: " + aKey);
		}
		List<Object> reply = new ArrayList<Object>();
		reply.add(AmondServer.SUCCESS);
		for (File folder : mServer.getDiskFolders(aKey)) {
			try {
				Path path = folder.toPath();
				FileStore store = Files.getFileStore(path);
				long total = store.getTotalSpace();
				long free = store.getUsableSpace();
				long used = AmondServer.sizeOf(path);
				long other = Math.max(0, total - free - used);
				reply.add(new Object[] { folder.getPath(), String.valueOf(total / MB), String.valueOf(free / MB),
						String.valueOf(used / MB), String.valueOf(other / MB), percent(free, total),
						percent(used, total), percent(other, total) });
			} catch (IOException e) {
				return AmondServer.status("Unable to read the file system of " + folder + ": " + e.getMessage());
			}
		}
		return reply.toArray();
	}

	private static String percent(long aPart, long aTotal) {
		return String.valueOf(aTotal == 0 ? 0 : 100 * aPart / aTotal);
	}

	private static String read(String aFile) throws IOException {
		return new String(Files.readAllBytes(new File(aFile).toPath())).trim();
	}

	/** @return the value of a /proc/meminfo line, in kB */
	private static long memInfo(String aName) throws IOException {
		for (String line : read("/proc/meminfo").split("\n")) {
			if (line.startsWith(aName + ":")) {
				return Long.parseLong(line.replaceAll("\\D+", ""));
			}
		}
		throw new IOException(aName + " not in /proc/meminfo");
	}
}
