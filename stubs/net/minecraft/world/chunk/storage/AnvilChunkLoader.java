// Stand-in for Minecraft 1.12.2's net.minecraft.world.chunk.storage.AnvilChunkLoader (with Forge's chunk
// data events and data fixer): reads and writes a world's chunks as NBT, plainly one gzip-compressed
// file per chunk (<world>/chunks/c.<x>.<z>.dat) instead of region files. The root compound holds
// "Level" (xPos, zPos, TerrainPopulated, Sections with Y, Blocks, Data and Add as NibbleArray bytes,
// TileEntities, Entities, and TileTicks: the scheduled block updates) and "ForgeDataVersion" (each
// mod's data version). Read data first goes through the mods' fixers for chunks (those newer than the
// recorded versions run); after the blocks are in place, ChunkDataEvent.Load is posted and the tile
// entities, entities and scheduled updates are added. Saving records the current versions and posts
// ChunkDataEvent.Save before the file is written. Only entities of a registered entity type are saved.
package net.minecraft.world.chunk.storage;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.datafix.FixTypes;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.NibbleArray;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.ChunkDataEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class AnvilChunkLoader {
    private final File chunkFolder;

    public AnvilChunkLoader(File worldFolder) {
        this.chunkFolder = new File(worldFolder, "chunks");
    }

    public File chunkFile(int x, int z) {
        return new File(this.chunkFolder, "c." + x + "." + z + ".dat");
    }

    /** The saved data of the chunk, already through the data fixers; null when it was never saved. */
    @Nullable
    public NBTTagCompound readChunkData(int x, int z) throws IOException {
        File file = this.chunkFile(x, z);
        if (!file.isFile()) {
            return null;
        }
        NBTTagCompound data = CompressedStreamTools.readCompressed(file);
        return FMLCommonHandler.instance().getDataFixer().process(FixTypes.CHUNK, data);
    }

    /** readChunkFromNBT: a chunk holding the saved blocks (tile entities and entities come later). */
    public Chunk readChunkFromNBT(World world, int x, int z, NBTTagCompound data) {
        NBTTagCompound level = data.func_74775_l("Level");
        Chunk chunk = new Chunk(world, x, z);
        chunk.setPopulated(level.func_74767_n("TerrainPopulated"));
        ExtendedBlockStorage[] sections = chunk.func_76587_i();
        NBTTagList sectionList = level.func_150295_c("Sections", 10);
        for (int i = 0; i < sectionList.func_74745_c(); i++) {
            NBTTagCompound sectionTag = sectionList.func_150305_b(i);
            int y = sectionTag.func_74771_c("Y");
            byte[] blocks = sectionTag.func_74770_j("Blocks");
            NibbleArray data4 = new NibbleArray(sectionTag.func_74770_j("Data"));
            NibbleArray add = sectionTag.func_150297_b("Add", 7) ? new NibbleArray(sectionTag.func_74770_j("Add")) : null;
            ExtendedBlockStorage section = new ExtendedBlockStorage(y << 4);
            for (int index = 0; index < blocks.length; index++) {
                int id = (add != null ? add.func_177480_a(index) << 8 : 0) | blocks[index] & 255;
                Block block = Block.func_149729_e(id);
                if (block != null && block != Blocks.field_150350_a) {
                    section.set(index & 15, index >> 8 & 15, index >> 4 & 15,
                            block.func_176203_a(data4.func_177480_a(index)));
                }
            }
            sections[y] = section;
        }
        return chunk;
    }

    /** loadEntities: posts the data load event, then adds the saved tile entities and entities. */
    public void loadEntities(World world, NBTTagCompound data, Chunk chunk) {
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, data));
        NBTTagCompound level = data.func_74775_l("Level");
        NBTTagList tileEntities = level.func_150295_c("TileEntities", 10);
        for (int i = 0; i < tileEntities.func_74745_c(); i++) {
            TileEntity tileEntity = TileEntity.create(world, tileEntities.func_150305_b(i));
            if (tileEntity != null) {
                world.setTileEntity(tileEntity.func_174877_v(), tileEntity);
            }
        }
        NBTTagList entities = level.func_150295_c("Entities", 10);
        for (int i = 0; i < entities.func_74745_c(); i++) {
            NBTTagCompound entityTag = entities.func_150305_b(i);
            EntityEntry entry = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(entityTag.func_74779_i("id")));
            if (entry == null) {
                continue;
            }
            Entity entity;
            try {
                entity = entry.getEntityClass().getConstructor(World.class).newInstance(world);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create entity " + entry.getEntityClass().getName(), e);
            }
            entity.readFromNBT(entityTag);
            world.func_72838_d(entity);
        }
        if (world instanceof WorldServer) {
            ((WorldServer) world).readScheduledUpdates(level.func_150295_c("TileTicks", 10));
        }
        chunk.setDirty(false);
    }

    /** saveChunk: writes the chunk's blocks, tile entities and entities, with the mods' data versions. */
    public void saveChunk(World world, Chunk chunk) throws IOException {
        NBTTagCompound data = new NBTTagCompound();
        NBTTagCompound level = new NBTTagCompound();
        data.func_74782_a("Level", level);
        FMLCommonHandler.instance().getDataFixer().writeVersions(data);
        this.writeChunkToNBT(chunk, world, level);
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, data));
        this.chunkFolder.mkdirs();
        CompressedStreamTools.safeWriteCompressed(data, this.chunkFile(chunk.field_76635_g, chunk.field_76647_h));
        chunk.setDirty(false);
    }

    private void writeChunkToNBT(Chunk chunk, World world, NBTTagCompound level) {
        level.func_74768_a("xPos", chunk.field_76635_g);
        level.func_74768_a("zPos", chunk.field_76647_h);
        level.func_74772_a("LastUpdate", world.func_82737_E());
        level.func_74757_a("TerrainPopulated", chunk.func_177419_t());
        NBTTagList sectionList = new NBTTagList();
        for (ExtendedBlockStorage section : chunk.func_76587_i()) {
            if (section == Chunk.field_186036_a || section.func_76663_a()) {
                continue;
            }
            byte[] blocks = new byte[4096];
            NibbleArray data4 = new NibbleArray();
            NibbleArray add = null;
            for (int index = 0; index < blocks.length; index++) {
                IBlockState state = section.func_177485_a(index & 15, index >> 8 & 15, index >> 4 & 15);
                Block block = state.func_177230_c();
                int id = Block.func_149682_b(block);
                blocks[index] = (byte) id;
                if (id > 255) {
                    if (add == null) {
                        add = new NibbleArray();
                    }
                    add.set(index, id >> 8);
                }
                data4.set(index, block.func_176201_c(state));
            }
            NBTTagCompound sectionTag = new NBTTagCompound();
            sectionTag.func_74774_a("Y", (byte) (section.getYLocation() >> 4));
            sectionTag.func_74773_a("Blocks", blocks);
            sectionTag.func_74773_a("Data", data4.func_177481_a());
            if (add != null) {
                sectionTag.func_74773_a("Add", add.func_177481_a());
            }
            sectionList.func_74742_a(sectionTag);
        }
        level.func_74782_a("Sections", sectionList);

        NBTTagList tileEntities = new NBTTagList();
        for (TileEntity tileEntity : chunk.getTileEntityMap().values()) {
            if (!tileEntity.func_145837_r()) {
                tileEntities.func_74742_a(tileEntity.func_189515_b(new NBTTagCompound()));
            }
        }
        level.func_74782_a("TileEntities", tileEntities);

        NBTTagList entities = new NBTTagList();
        for (Entity entity : world.loadedEntityList) {
            if (entity.field_70128_L || (int) Math.floor(entity.field_70165_t) >> 4 != chunk.field_76635_g
                    || (int) Math.floor(entity.field_70161_v) >> 4 != chunk.field_76647_h) {
                continue;
            }
            ResourceLocation id = entityId(entity);
            if (id != null) {
                NBTTagCompound entityTag = new NBTTagCompound();
                entityTag.func_74778_a("id", id.toString());
                entities.func_74742_a(entity.writeToNBT(entityTag));
            }
        }
        level.func_74782_a("Entities", entities);
        if (world instanceof WorldServer) {
            level.func_74782_a("TileTicks", ((WorldServer) world).writeScheduledUpdates(chunk));
        }
    }

    @Nullable
    private static ResourceLocation entityId(Entity entity) {
        for (EntityEntry entry : ForgeRegistries.ENTITIES.getValues()) {
            if (entry.getEntityClass() == entity.getClass()) {
                return entry.getRegistryName();
            }
        }
        return null;
    }
}
