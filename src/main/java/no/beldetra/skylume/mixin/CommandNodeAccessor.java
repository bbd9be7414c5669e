package no.beldetra.skylume.mixin;

import java.util.Map;

import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a Brigadier node's child maps, which have no remove operation of their own. Brigadier is
 * not remapped, so the field names are used as they are.
 */
@Mixin(value = CommandNode.class, remap = false)
public interface CommandNodeAccessor<S> {
    /**
     * The returned maps are the live maps; a child removed from all three is gone from the tree.
     */
    @Accessor("children")
    Map<String, CommandNode<S>> skylume$getChildren();

    /**
     * Must be edited together with children. A literal left here can still be found when input is
     * parsed.
     */
    @Accessor("literals")
    Map<String, LiteralCommandNode<S>> skylume$getLiterals();

    /**
     * Argument children by name. Same rule as literals.
     */
    @Accessor("arguments")
    Map<String, ArgumentCommandNode<S, ?>> skylume$getArguments();
}
