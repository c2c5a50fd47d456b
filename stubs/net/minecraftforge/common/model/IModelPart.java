// Stand-in for Forge 1.12.2's net.minecraftforge.common.model.IModelPart: a part of a model that a
// model state can transform separately (for example a camera transform type).
package net.minecraftforge.common.model;

public interface IModelPart {
}
