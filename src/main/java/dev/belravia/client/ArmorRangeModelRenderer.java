/*
 * Produces a status line and a drawing for an armor-range weapon preview. Weapons with a block
 * assembly from ArmorRangeModels are drawn as a row of real block models taken from the block
 * registry, posed and shifted along x; weapons without one fall back to a flat TaCZ gun icon when
 * that mod is loaded. description and draw follow the same decision order, and both depend on
 * states returning either one state per part or an empty list.
 */
package dev.belravia.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.belravia.core.ArmorRangeModels;
import dev.belravia.core.ArmorRangeWeapons;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.fml.ModList;

final class ArmorRangeModelRenderer {
    static String description(ArmorRangeWeapons.Weapon weapon) {
        List<ArmorRangeModels.Part> parts = ArmorRangeModels.assembly(weapon.id());
        // An assembly counts as available only if every block resolved; which mod is named as
        // missing depends on the "heavy_" id prefix.
        if (!parts.isEmpty()) return states(parts).size() == parts.size()
                ? "Sample assembly: breech + recoil spring + 3 barrels"
                : "Assembly model unavailable: install " + (weapon.id().startsWith("heavy_")
                        ? "CBC: Advanced Technologies" : "Create Big Cannons");
        if (!ModList.get().isLoaded("tacz")) return "Gun model unavailable: TaCZ is not installed";
        TaczRangeModels.Icon icon = TaczRangeModels.find(weapon.id());
        return icon == null ? "Gun model unavailable in loaded gun packs" : "Installed gun icon: " + icon.id();
    }

    /**
     * Stops with an empty list as soon as any part's block id is unregistered, so callers detect a
     * missing mod by comparing sizes.
     */
    private static List<BlockState> states(List<ArmorRangeModels.Part> parts) {
        var out = new ArrayList<BlockState>();
        for (ArmorRangeModels.Part part : parts) {
            ResourceLocation id = ResourceLocation.parse(part.block());
            if (!BuiltInRegistries.BLOCK.containsKey(id)) return List.of();
            BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
            // Both kinds of facing are set to east so every block points along the x axis, where
            // the part offsets are applied.
            if (state.hasProperty(BlockStateProperties.FACING)) state = state.setValue(BlockStateProperties.FACING, Direction.EAST);
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
            for (Property<?> property : state.getProperties()) {
                // Properties are matched by name because their types are not known here; "end"
                // becomes flanged only for the part at offset 4 and nothing for every other part.
                if (property.getName().equals("assembled")) state = namedValue(state, property, "false");
                if (property.getName().equals("end")) state = namedValue(state, property, part.offset() == 4 ? "flanged" : "nothing");
            }
            out.add(state);
        }
        return out;
    }

    /**
     * Picks the possible value whose serialized name matches, and leaves the state unchanged when
     * none does.
     */
    private static <T extends Comparable<T>> BlockState namedValue(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues())
            if (property.getName(value).equals(name)) return state.setValue(property, value);
        return state;
    }

    static boolean draw(GuiGraphics g, ArmorRangeWeapons.Weapon weapon, int x, int y, int width, int height) {
        List<ArmorRangeModels.Part> parts = ArmorRangeModels.assembly(weapon.id());
        if (parts.isEmpty()) {
            if (!ModList.get().isLoaded("tacz")) return false;
            TaczRangeModels.Icon icon = TaczRangeModels.find(weapon.id());
            if (icon == null) return false;
            // The icon is drawn as a square of the shorter side, centred in the area.
            int size = Math.min(width, height);
            g.blit(icon.texture(), x + (width - size) / 2, y + (height - size) / 2, 0.0f, 0.0f, size, size, size, size);
            return true;
        }
        List<BlockState> states = states(parts);
        if (states.size() != parts.size()) return false;
        // Buffered GUI drawing is flushed before the block models and again after them, so the
        // models go out as their own batch before lighting is reset.
        g.flush();
        PoseStack pose = g.pose();
        pose.pushPose();
        try {
            // Fits about 5.7 block units across and 2.2 down; a 228x88 area gives min(40, 40), so
            // 40 pixels per block.
            float scale = Math.min(width / 5.7f, height / 2.2f);
            pose.translate(x + width * 0.5f, y + height * 0.55f, 100);
            // The y scale is negated because GUI y grows downward while block models are built
            // with y up.
            pose.scale(scale, -scale, scale);
            pose.mulPose(Axis.XP.rotationDegrees(18));
            pose.mulPose(Axis.YP.rotationDegrees(-18));
            // Moves the origin back 2.5 blocks in x and half a block in y and z, so a five-block
            // row is centred on the earlier translated point.
            pose.translate(-2.5f, -0.5f, -0.5f);
            Lighting.setupFor3DItems();
            for (int n = 0; n < parts.size(); n++) {
                pose.pushPose();
                try {
                    // Each part gets its own pushed pose, shifted by its offset in whole block
                    // units.
                    pose.translate(parts.get(n).offset(), 0, 0);
                    BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
                    // Rendered with a white tint, full-bright light and no overlay, so shading
                    // does not depend on the world.
                    dispatcher.getModelRenderer().renderModel(pose.last(), g.bufferSource()
                            .getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS)), states.get(n),
                            dispatcher.getBlockModel(states.get(n)), 1, 1, 1, 0xF000F0, OverlayTexture.NO_OVERLAY);
                } finally {
                    pose.popPose();
                }
            }
            g.flush();
        } finally {
            // Popping and resetting the lighting in finally keeps an exception from leaving the
            // GUI pose stack or lighting changed.
            pose.popPose();
            Lighting.setupFor3DItems();
        }
        return true;
    }

    private ArmorRangeModelRenderer() {}
}
