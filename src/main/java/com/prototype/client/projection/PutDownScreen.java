package com.prototype.client.projection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Asks before a carried set is put down; the answer goes to {@link Carry#answered}.
 * Closing the screen any other way answers no.
 */
public final class PutDownScreen extends Screen {

	private static final int W = 200;
	private final Component where;

	public PutDownScreen(String name, BlockPos origin, int turns, int mirror) {
		super(Component.translatable("prototype.carry.confirm", name));
		this.where = Component.translatable("prototype.carry.confirm.where",
			origin.getX(), origin.getY(), origin.getZ(), Math.floorMod(turns, 4) * 90,
			Component.translatable("prototype.ui.mirror." + mirror));
	}

	@Override
	protected void init() {
		// Two buttons side by side under the question, centred.
		int x = (this.width - W) / 2;
		int y = this.height / 2 + 4;
		addRenderableWidget(Button.builder(Component.translatable("prototype.carry.yes"), b -> answer(true))
			.bounds(x, y, W / 2 - 2, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("prototype.carry.no"), b -> answer(false))
			.bounds(x + W / 2 + 2, y, W / 2 - 2, 20).build());
	}

	private void answer(boolean yes) {
		// Answered before closing, so the no from removed() comes too late to count.
		Carry.answered(yes);
		onClose();
	}

	@Override
	public void removed() {
		super.removed();
		Carry.answered(false);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
		super.extractRenderState(g, mx, my, pt);
		g.centeredText(font, title, width / 2, height / 2 - 30, 0xFFFFFFFF);
		g.centeredText(font, where, width / 2, height / 2 - 16, 0xFFC0C0C0);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the question is open.
		return false;
	}
}
