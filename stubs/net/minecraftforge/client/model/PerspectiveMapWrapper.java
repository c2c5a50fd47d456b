// Stand-in for Forge 1.12.2's net.minecraftforge.client.model.PerspectiveMapWrapper: here only its
// static helpers. One reads, for every camera transform type, the transformation a model state
// gives that part; the other picks the transformation for a camera transform type (no matrix when
// there is none or it is the identity).
package net.minecraftforge.client.model;

import java.util.Optional;

import javax.vecmath.Matrix4f;

import com.google.common.collect.ImmutableMap;

import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraftforge.common.model.IModelState;
import net.minecraftforge.common.model.TRSRTransformation;

import org.apache.commons.lang3.tuple.Pair;

public class PerspectiveMapWrapper {

    public static ImmutableMap<ItemCameraTransforms.TransformType, TRSRTransformation> getTransforms(IModelState state) {
        ImmutableMap.Builder<ItemCameraTransforms.TransformType, TRSRTransformation> builder = ImmutableMap.builder();
        for (ItemCameraTransforms.TransformType type : ItemCameraTransforms.TransformType.values()) {
            Optional<TRSRTransformation> transformation = state.apply(Optional.of(type));
            if (transformation.isPresent()) {
                builder.put(type, transformation.get());
            }
        }
        return builder.build();
    }

    public static Pair<? extends IBakedModel, Matrix4f> handlePerspective(IBakedModel model,
            ImmutableMap<ItemCameraTransforms.TransformType, TRSRTransformation> transforms,
            ItemCameraTransforms.TransformType cameraTransformType) {
        TRSRTransformation transformation = transforms.get(cameraTransformType);
        if (transformation == null || transformation.isIdentity()) {
            return Pair.of(model, null);
        }
        return Pair.of(model, transformation.getMatrix());
    }
}
