/*
 * Shows three buttons backed by ClientSettings, plus a Done button. Each handler calls a
 * ClientSettings setter, which saves the file at once, then rebuilds its label from the getter, so
 * the label shows the stored value. Closing returns to the screen this one was opened from.
 */
package com.prototype.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The client's own settings: confirm put-down, square hints and the HUD position.
 */
public final class SettingsScreen extends Screen {

	/**
	 * One width for every button; init centres the column with it, so a 400-wide screen gives x =
	 * 70.
	 */
	private static final int W = 260;
	/**
	 * May be null; onClose passes it straight to setScreen, so a null parent leaves no screen
	 * open.
	 */
	private final @Nullable Screen parent;

	public SettingsScreen(@Nullable Screen parent) {
		super(Component.translatable("prototype.settings.title"));
		this.parent = parent;
	}

	private static Component confirmLabel() {
		return CommonComponents.optionStatus(Component.translatable("prototype.settings.confirm_put_down"),
			ClientSettings.confirmPutDown());
	}

	private static Component hintsLabel() {
		return CommonComponents.optionStatus(Component.translatable("prototype.settings.square_hints"),
			ClientSettings.squareHints());
	}

	/** The HUD position label, naming the current position. */
	private static Component hudLabel() {
		// The position key, such as top_center, picks the inner translation key, which fills the
		// outer one.
		return Component.translatable("prototype.settings.hud_position",
			Component.translatable("prototype.settings.hud_position." + ClientSettings.hudPosition().key()));
	}

	@Override
	protected void init() {
		int x = (this.width - W) / 2;
		// Top of the column, 50 above centre; rows sit at y, y+24 and y+48, and Done at y+84
		// leaves a gap.
		int y = this.height / 2 - 50;

		// Each button flips its setting and rebuilds its own label.
		Button confirm = Button.builder(confirmLabel(), b -> {
			ClientSettings.setConfirmPutDown(!ClientSettings.confirmPutDown());
			b.setMessage(confirmLabel());
		}).bounds(x, y, W, 20).build();
		confirm.setTooltip(Tooltip.create(Component.translatable("prototype.settings.confirm_put_down.hint")));
		addRenderableWidget(confirm);
		Button hints = Button.builder(hintsLabel(), b -> {
			ClientSettings.setSquareHints(!ClientSettings.squareHints());
			b.setMessage(hintsLabel());
		}).bounds(x, y + 24, W, 20).build();
		hints.setTooltip(Tooltip.create(Component.translatable("prototype.settings.square_hints.hint")));
		addRenderableWidget(hints);
		// One button, cycling through the HUD positions.
		Button hud = Button.builder(hudLabel(), b -> {
			// next() wraps around, so TOP_RIGHT goes back to TOP_LEFT.
			ClientSettings.setHudPosition(ClientSettings.hudPosition().next());
			b.setMessage(hudLabel());
		}).bounds(x, y + 48, W, 20).build();
		hud.setTooltip(Tooltip.create(Component.translatable("prototype.settings.hud_position.hint")));
		addRenderableWidget(hud);
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
			.bounds(x, y + 84, W, 20).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
		super.extractRenderState(g, mx, my, pt);
		// Sits 72 above centre, over the first row at -50; the file note at +62 falls just below
		// Done, which spans +34 to +54.
		g.centeredText(font, title, width / 2, height / 2 - 72, 0xFFFFFFFF);
		g.centeredText(font, Component.translatable("prototype.settings.file"), width / 2, height / 2 + 62, 0xFF909090);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// False keeps the game running behind this screen.
		return false;
	}
}
