// Stand-in for Fabric API (net.fabricmc.fabric.api): minimal host class written from SkyLume's callers.
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.server.packs.resources.PreparableReloadListener;

/** A reload listener that first prepares a value from the resources and then applies it. */
public abstract class SimpleReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(PreparableReloadListener.SharedState store);

    protected abstract void apply(T prepared, PreparableReloadListener.SharedState store);
}
