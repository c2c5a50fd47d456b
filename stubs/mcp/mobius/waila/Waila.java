// Stand-in for the Hwyla mod itself (not its API). It is installed only when the start names "waila"
// among the present mods (-Drff.mods). At IMC time the stand-in FML loader hands it the classes
// annotated @WailaPlugin and the IMC messages sent to "waila": it builds each plugin and calls its
// register with the registrar, and for each "register" message it calls the static method the value
// names ("package.Class.method") with the registrar. For the block the client player looks at, the
// client asks the server (which answers on its thread at its next tick) for the NBT that the NBT
// providers fill in from the tile entity there, then builds the tooltip body on the client from the
// body providers, with that NBT, the client world and the block there. The client prints the lines
// after /look (plain text: formatting codes are left out).
package mcp.mobius.waila;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import mcp.mobius.waila.api.IWailaConfigHandler;
import mcp.mobius.waila.api.IWailaDataAccessor;
import mcp.mobius.waila.api.IWailaDataProvider;
import mcp.mobius.waila.api.IWailaPlugin;
import mcp.mobius.waila.api.IWailaRegistrar;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.event.FMLInterModComms;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public final class Waila {

    public static final WailaRegistrar REGISTRAR = new WailaRegistrar();
    private static final IWailaConfigHandler CONFIG = new IWailaConfigHandler() {};
    /** How long the client waits for the server's answer. */
    private static final long ANSWER_TIMEOUT_SECONDS = 10;
    private static final Queue<DataRequest> REQUESTS = new ConcurrentLinkedQueue<DataRequest>();
    private static volatile boolean installed;

    private Waila() {}

    /** Registers the plugins and runs the IMC messages, then listens for the clients' NBT requests. */
    public static void load(List<String> pluginClasses, List<FMLInterModComms.IMCMessage> messages,
            ClassLoader loader) throws Exception {
        for (String name : pluginClasses) {
            IWailaPlugin plugin = (IWailaPlugin) Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
            plugin.register(REGISTRAR);
            System.out.println("[Hwyla] Loaded plugin " + name);
        }
        for (FMLInterModComms.IMCMessage message : messages) {
            if (!"register".equals(message.key) || !message.isStringMessage()) {
                continue;
            }
            String value = message.getStringValue();
            int dot = value.lastIndexOf('.');
            try {
                Method method = Class.forName(value.substring(0, dot), true, loader)
                        .getMethod(value.substring(dot + 1), IWailaRegistrar.class);
                method.invoke(null, REGISTRAR);
                System.out.println("[Hwyla] Registered " + value + " (IMC)");
            } catch (ReflectiveOperationException | StringIndexOutOfBoundsException e) {
                System.out.println("[Hwyla] Could not call " + value + " (IMC): " + e);
            }
        }
        MinecraftForge.EVENT_BUS.register(new Waila());
        installed = true;
    }

    /** The server answers the requests waiting at the start of its tick. */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        DataRequest request;
        while ((request = REQUESTS.poll()) != null) {
            request.answer.complete(serverData(request));
        }
    }

    /** On the server: the NBT providers of the block and tile entity there fill a tag; null without a tile entity. */
    @Nullable
    private static NBTTagCompound serverData(DataRequest request) {
        WorldServer world = DimensionManager.getWorld(request.dimension);
        TileEntity tileEntity = world == null ? null : world.func_175625_s(request.pos);
        if (tileEntity == null) {
            return null;
        }
        EntityPlayerMP player = null;
        for (EntityPlayerMP online : FMLCommonHandler.instance().getMinecraftServerInstance().func_184103_al().getPlayers()) {
            if (online.func_70005_c_().equals(request.playerName)) {
                player = online;
            }
        }
        Block block = world.func_180495_p(request.pos).func_177230_c();
        NBTTagCompound tag = new NBTTagCompound();
        for (IWailaDataProvider provider : REGISTRAR.getNBTProviders(block, tileEntity)) {
            tag = provider.getNBTData(player, tileEntity, tag, world, request.pos);
        }
        // The client gets its own copy, as through a packet.
        return tag.copy();
    }

    /**
     * On the client: the tooltip body of the block the player looks at (empty when it looks at no
     * block, or without Hwyla).
     */
    public static List<String> tooltip(Minecraft mc) throws Exception {
        List<String> lines = new ArrayList<String>();
        RayTraceResult hit = mc.field_71476_x;
        if (!installed || hit == null || hit.field_72313_a != RayTraceResult.Type.BLOCK) {
            return lines;
        }
        World world = mc.field_71441_e;
        BlockPos pos = hit.func_178782_a();
        IBlockState state = world.func_180495_p(pos);
        Block block = state.func_177230_c();
        TileEntity tileEntity = world.func_175625_s(pos);
        NBTTagCompound data = null;
        if (tileEntity != null) {
            DataRequest request = new DataRequest(world.field_73011_w.getDimension(), pos,
                    mc.field_71439_g.func_70005_c_());
            REQUESTS.add(request);
            data = request.answer.get(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        IWailaDataAccessor accessor = new DataAccessor(world, block, state, pos, data);
        for (IWailaDataProvider provider : REGISTRAR.getBodyProviders(block, tileEntity)) {
            lines = provider.getWailaBody(ItemStack.field_190927_a, lines, accessor, CONFIG);
        }
        List<String> plain = new ArrayList<String>();
        for (String line : lines) {
            plain.add(TextFormatting.getTextWithoutFormattingCodes(line));
        }
        return plain;
    }

    private static final class DataRequest {
        final int dimension;
        final BlockPos pos;
        final String playerName;
        final CompletableFuture<NBTTagCompound> answer = new CompletableFuture<NBTTagCompound>();

        DataRequest(int dimension, BlockPos pos, String playerName) {
            this.dimension = dimension;
            this.pos = pos;
            this.playerName = playerName;
        }
    }

    private static final class DataAccessor implements IWailaDataAccessor {
        private final World world;
        private final Block block;
        private final IBlockState state;
        private final BlockPos pos;
        private final NBTTagCompound data;

        DataAccessor(World world, Block block, IBlockState state, BlockPos pos, @Nullable NBTTagCompound data) {
            this.world = world;
            this.block = block;
            this.state = state;
            this.pos = pos;
            this.data = data;
        }

        @Override
        public World getWorld() {
            return this.world;
        }

        @Override
        public Block getBlock() {
            return this.block;
        }

        @Override
        public IBlockState getBlockState() {
            return this.state;
        }

        @Override
        public BlockPos getPosition() {
            return this.pos;
        }

        @Override
        public NBTTagCompound getNBTData() {
            return this.data;
        }
    }
}
