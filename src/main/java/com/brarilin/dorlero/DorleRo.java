/*
 * Mod entry point. The constructor attaches the deferred registers for effects, items, recipe
 * serializers, creative tabs, blocks, entities and menus to the mod event bus. It then hooks
 * common setup on that bus and registers the instance on the Forge bus so that onRegisterCommands
 * receives events. Common setup queues network initialisation and the High Vial brewing recipe,
 * and each command-registration pass adds four command sets.
 */
package com.brarilin.dorlero;

import dorlero.admininv.SecretInvCommands;
import dorlero.move.MovementNetwork;
import dorlero.net.Net;
import brewing.HighVialBrewingRecipe;

import com.brarilin.dorlero.capture.CaptureCommands;
import com.brarilin.dorlero.command.CeDumpVarsCommand;
import com.brarilin.dorlero.command.CeProbeCommand;
import com.brarilin.dorlero.init.ModCreativeTabs;
import com.brarilin.dorlero.init.ModEffects;
import com.brarilin.dorlero.init.ModEntities;
import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.init.ModRecipeSerializers;
import com.brarilin.dorlero.registry.AuraContent;
import com.brarilin.dorlero.registry.ModBlocks;
import com.brarilin.dorlero.registry.ModMenus;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(DorleRo.MODID)
public final class DorleRo {
    public static final String MODID = "dorlero";

    /**
     * Deferred registers must be attached to the mod bus during construction, before the registry
     * events fire.
     */
    public DorleRo() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModEffects.EFFECTS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModRecipeSerializers.SERIALIZERS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        AuraContent.ITEMS.register(modBus);
        AuraContent.TABS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModEntities.ENTITIES.register(modBus);

        ModMenus.MENUS.register(modBus);
        // Two separate MENUS registers are attached, one from this mod's registry package and one
        // from the admininv package.
        dorlero.admininv.ModMenus.MENUS.register(modBus);

        // common setup listener
        modBus.addListener(this::commonSetup);

        // Register this class so @SubscribeEvent annotated methods (eg. onRegisterCommands) are picked up on the Forge bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    // server commands (on the FORGE event bus)
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent e) {
        // This runs on every command registration, such as server start or reload, against that
        // pass's dispatcher.
        CeProbeCommand.register(e.getDispatcher());
        CeDumpVarsCommand.register(e.getDispatcher());
        SecretInvCommands.register(e.getDispatcher());
        CaptureCommands.register(e.getDispatcher());
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs these calls on the main thread after the parallel setup phase, so the
        // brewing registry and network setup are not touched from worker threads.
        event.enqueueWork(() -> {
            Net.init();
            MovementNetwork.init();
            BrewingRecipeRegistry.addRecipe(new HighVialBrewingRecipe());
        });
    }

}
