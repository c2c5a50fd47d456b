/*
 * Remaps fluid metadata inside saved chunk NBT. The fixer walks Level.Sections, and fixSection
 * rebuilds each block id from the Blocks byte array plus the optional Add nibble array. For
 * vanilla water or lava and any BlockFluidClassic, it replaces that block's Data nibble with the
 * value from remapQuanta. Data is written back only when at least one block changed.
 */
package com.fenrotix.realisticfinitefluids.util;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.datafix.IFixableData;
import net.minecraft.world.chunk.NibbleArray;
import net.minecraftforge.fluids.BlockFluidClassic;

public class RFFFluidFixer implements IFixableData {
   public int func_188216_a() {
      return 2;
   }

   public NBTTagCompound func_188217_a(NBTTagCompound compound) {
      // 10, 9 and 7 are the NBT tag ids for compound, list and byte array; a chunk missing these
      // tags is returned unchanged.
      if (!compound.func_150297_b("Level", 10)) {
         return compound;
      } else {
         NBTTagCompound level = compound.func_74775_l("Level");
         if (!level.func_150297_b("Sections", 9)) {
            return compound;
         } else {
            NBTTagList sections = level.func_150295_c("Sections", 10);

            for(int i = 0; i < sections.func_74745_c(); ++i) {
               fixSection(sections.func_150305_b(i));
            }

            return compound;
         }
      }
   }

   private void fixSection(NBTTagCompound section) {
      if (!section.func_150297_b("Blocks", 7)) {
         return;
      } else {
         byte[] blocks = section.func_74770_j("Blocks");
         NibbleArray add = section.func_74764_b("Add") ? new NibbleArray(section.func_74770_j("Add")) : null;
         NibbleArray data = new NibbleArray(section.func_74770_j("Data"));
         boolean changed = false;

         for(int i = 0; i < blocks.length; ++i) {
            int low = blocks[i] & 255;
            int high = add != null ? add.func_177480_a(i) : 0;
            // Add supplies bits 8 to 11 of the id, so low 5 with high 1 gives 261.
            int blockId = high << 8 | low;
            Block block = Block.func_149729_e(blockId);
            if (block != null) {
               boolean isVanillaWaterOrLava = block == Blocks.field_150355_j
                       || block == Blocks.field_150358_i
                       || block == Blocks.field_150353_l
                       || block == Blocks.field_150356_k;
               boolean isModdedFluid = block instanceof BlockFluidClassic;
               if (isVanillaWaterOrLava || isModdedFluid) {
                  // The section index is laid out as y<<8 | z<<4 | x, so index 300 gives x 12, y
                  // 1, z 2.
                  int x = i & 15;
                  int y = (i >> 8) & 15;
                  int z = (i >> 4) & 15;
                  // Masking with 7 drops the top bit of the stored nibble.
                  int quanta = data.func_76582_a(x, y, z) & 7;
                  data.func_76581_a(x, y, z, this.remapQuanta(quanta, isVanillaWaterOrLava));
                  changed = true;
               }
            }
         }

         if (changed) {
            section.func_74773_a("Data", data.func_177481_a());
         }

      }
   }

   // Inverts the stored fluid metadata; a source block (0) becomes the full level
   private int remapQuanta(int quanta, boolean isVanillaWaterOrLava) {
      if (quanta == 0) {
         return isVanillaWaterOrLava ? 8 : 7;
      } else {
         // Flowing levels 1 to 7 become 6 to 0, so 2 becomes 5.
         return 7 - quanta;
      }
   }
}
