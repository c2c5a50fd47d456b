/*
 * Reads a few settings straight from the mod's config file through one Forge Configuration. The
 * file is loaded on first use and then cached. Each reader asks for its own category and key and
 * supplies a default.
 */
package com.fenrotix.realisticfinitefluids.init;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.config.Configuration;

/** Reads single values straight from the config file, loading it on first use. */
public class EarlyConfig
{
	/**
	 * The path is relative to the working directory.
	 */
	private static final File CONFIG_FILE = new File("config/realisticfinitefluids.cfg");
	private static final String CATEGORY_LOGIC = "general.fluidlogic";
	private static final String CATEGORY_MISC = "general.misclogic";
	private static final String CATEGORY_BUBBLE_COLUMNS = "general.bubblecolumns";
	private static final String CATEGORY_BARRIER = "general.barrier";
	private static final String CATEGORY_PERFORMANCE = "general.performance";

	/**
	 * Null until the first read. After that, every read uses this in-memory copy, so later edits
	 * to the file are not picked up.
	 */
	private static Configuration configuration;

	private static Configuration getConfiguration()
	{
		if (configuration == null)
		{
			configuration = new Configuration(CONFIG_FILE);
			configuration.load();
		}
		return configuration;
	}

	public static boolean readTickRandomly()
	{
		return getConfiguration().get(CATEGORY_LOGIC, "shouldTickRandomly", true).getBoolean();
	}

	public static List<String> readInfiniteModdedFluids()
	{
		// The default is an empty array, so a missing key gives an empty list. Arrays.asList
		// returns a fixed-size list.
		return Arrays.asList(getConfiguration().get(CATEGORY_MISC, "infiniteModdedFluids", new String[0]).getStringList());
	}

	public static boolean readBubbleColumns()
	{
		return getConfiguration().get(CATEGORY_BUBBLE_COLUMNS, "enableBubbleColumns", true).getBoolean();
	}

	public static String readBarrierMode()
	{
		// Returns the raw text, so callers must turn it into a mode themselves.
		return getConfiguration().get(CATEGORY_BARRIER, "oceanBarrierMode", "FULL").getString();
	}

	public static boolean readForceTerrainSetupOffThread()
	{
		return getConfiguration().get(CATEGORY_PERFORMANCE, "forceTerrainSetupOffThread", true).getBoolean();
	}

}
