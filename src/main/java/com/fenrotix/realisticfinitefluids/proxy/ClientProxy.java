package com.fenrotix.realisticfinitefluids.proxy;

/**
 * Client-side proxy chosen by {@code @SidedProxy}. Client registration is done by the
 * {@code @Mod.EventBusSubscriber(value = Side.CLIENT)} classes, so this proxy adds nothing.
 */
public class ClientProxy extends CommonProxy {
}
