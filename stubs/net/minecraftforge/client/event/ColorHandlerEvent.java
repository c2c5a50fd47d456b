// Stand-in for Forge 1.12.2's net.minecraftforge.client.event.ColorHandlerEvent: fired on the client
// so mods can register colour handlers; the Block form carries the block colour registry.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.color.BlockColors;
import net.minecraftforge.fml.common.eventhandler.Event;

public class ColorHandlerEvent extends Event {

    public static class Block extends ColorHandlerEvent {

        private final BlockColors blockColors;

        public Block(BlockColors colors) {
            this.blockColors = colors;
        }

        public BlockColors getBlockColors() {
            return this.blockColors;
        }
    }
}
