/*
 * Registers three recipe serializers for vial recipes under the "dorlero" namespace. Each one is
 * created through its class's no-argument constructor reference when the register fires.
 */
package com.brarilin.dorlero.init;

import com.brarilin.dorlero.recipe.VialDemotionRecipeSerializer;
import com.brarilin.dorlero.recipe.VialEnableSplashRecipeSerializer;
import com.brarilin.dorlero.recipe.VialPromotionRecipeSerializer;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeSerializers {
    private ModRecipeSerializers() {}

    /**
     * Recipe JSON selects these by type "dorlero:<name>", so renaming an entry breaks
     * every data file that references it.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "dorlero");

    /**
     * Recipe JSON selects this serializer with type "dorlero:vial_promotion".
     */
    public static final RegistryObject<RecipeSerializer<?>> VIAL_PROMOTION =
            SERIALIZERS.register("vial_promotion", VialPromotionRecipeSerializer::new);

    /**
     * Recipe JSON selects this serializer with type "dorlero:vial_enable_splash".
     */
    public static final RegistryObject<RecipeSerializer<?>> VIAL_ENABLE_SPLASH =
            SERIALIZERS.register("vial_enable_splash", VialEnableSplashRecipeSerializer::new);

    /**
     * Recipe JSON selects this serializer with type "dorlero:vial_demotion".
     */
    public static final RegistryObject<RecipeSerializer<?>> VIAL_DEMOTION =
            SERIALIZERS.register("vial_demotion", VialDemotionRecipeSerializer::new);
}
