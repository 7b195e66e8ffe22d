/*
 * Declares the gravestone block type, which adds nothing to Block beyond passing its Properties
 * through.
 */
package com.brarilin.dorlero.block;

import net.minecraft.world.level.block.Block;

public class GravestoneBlock extends Block {
    public GravestoneBlock(Properties properties) {
        super(properties);
    }
}
