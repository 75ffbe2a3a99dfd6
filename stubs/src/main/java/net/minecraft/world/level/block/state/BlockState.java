// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one value for each of its properties. States are shared: equal values give the same instance. */
public final class BlockState {
    private final Block owner;
    private final StateDefinition<Block, BlockState> definition;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, StateDefinition<Block, BlockState> definition, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.definition = definition;
        this.values = values;
    }

    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.m_61709_().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return definition.state(changed);
    }

    public boolean m_60795_() { return ((BlockBehaviour) owner).air; }
    public boolean m_247087_() { return ((BlockBehaviour) owner).replaceable; }

    /** Replaceable, unless the placing stack holds this block's own item. */
    public boolean m_60629_(BlockPlaceContext context) {
        return ((BlockBehaviour) owner).replaceable && (context.m_43722_().m_41619_() || !context.m_43722_().m_150930_(owner.m_5456_()));
    }

    public boolean m_60710_(BlockGetter level, BlockPos pos) { return owner.m_7898_(this, level, pos); }
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    public SoundType m_60827_() { return owner.f_60446_; }
    public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(this, rotation); }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos, CollisionContext.m_82749_()); }

    /** Sturdy when the block has a collision shape. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return !m_60812_(level, pos).m_83281_(); }

    public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean isMoving) { owner.m_6810_(this, level, pos, newState, isMoving); }

    /**
     * Prints the values map's own toString in braces, whereas Minecraft lists name=value pairs in
     * square brackets after the block.
     */
    @Override
    public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
