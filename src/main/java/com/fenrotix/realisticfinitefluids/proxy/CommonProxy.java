package com.fenrotix.realisticfinitefluids.proxy;

/**
 * Server-side proxy chosen by {@code @SidedProxy}. The mod's common work is done in the main class
 * and its event subscribers, so this proxy holds nothing.
 */
public class CommonProxy {
}
