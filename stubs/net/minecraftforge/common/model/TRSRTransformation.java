// Stand-in for Forge 1.12.2's net.minecraftforge.common.model.TRSRTransformation: an affine model
// transformation held as a 4x4 matrix. As a model state it transforms the whole model and no part.
package net.minecraftforge.common.model;

import java.util.Optional;

import javax.vecmath.Matrix4f;

public final class TRSRTransformation implements IModelState {
    private static final TRSRTransformation IDENTITY;

    static {
        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();
        IDENTITY = new TRSRTransformation(matrix);
    }

    private final Matrix4f matrix;

    public TRSRTransformation(Matrix4f matrix) {
        this.matrix = new Matrix4f(matrix);
    }

    public static TRSRTransformation identity() {
        return IDENTITY;
    }

    /** A copy of the matrix. */
    public Matrix4f getMatrix() {
        return new Matrix4f(matrix);
    }

    public boolean isIdentity() {
        return this == IDENTITY || matrix.equals(IDENTITY.matrix);
    }

    @Override
    public Optional<TRSRTransformation> apply(Optional<? extends IModelPart> part) {
        return part.isPresent() ? Optional.<TRSRTransformation>empty() : Optional.of(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TRSRTransformation && matrix.equals(((TRSRTransformation) other).matrix);
    }

    @Override
    public int hashCode() {
        return matrix.hashCode();
    }
}
