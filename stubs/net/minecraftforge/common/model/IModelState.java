// Stand-in for Forge 1.12.2's net.minecraftforge.common.model.IModelState: the transformation of a
// model, or of one of its parts, when it is baked.
package net.minecraftforge.common.model;

import java.util.Optional;

public interface IModelState {
    /** The transformation of the part (of the whole model when the part is absent), if any. */
    Optional<TRSRTransformation> apply(Optional<? extends IModelPart> part);
}
