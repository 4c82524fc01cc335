package com.belmerix.architecturalbuildingwand.client;

import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildMode;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOperation;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;
import com.belmerix.architecturalbuildingwand.network.PlannerTotemRequestPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The wand's template screen: cards for the New Draw template, the build mode, the operation and
 * the Planner Totem. Cards are laid out in unscaled units around the screen centre and drawn
 * through AdaptiveGuiScale, so the cursor is mapped back with toLocalX and toLocalY before hit
 * testing.
 */
public class BuildModeScreen extends Screen {
	private static final int CONTENT_WIDTH = 360;
	private static final int CONTENT_HEIGHT = 150;
	private static final int COLUMN_WIDTH = 176;
	private static final int COLUMN_GAP = 8;
	private static final int CARD_HEIGHT = 18;
	private static final int ROW_HEIGHT = 22;
	private static final int PANEL = 0xE0181420;
	private static final int CARD = 0xFF2B2636;
	private static final int CARD_CURRENT = 0xFF3F5F7A;
	private static final int EDGE = 0xFF4A4458;
	private static final int PARCHMENT = 0xFFF4DEC0;
	private static final int GOLD = 0xFFE2B865;
	private static final int RUBY = 0xFFE06969;

	private final ItemStack wand;
	/**
	 * The last cursor position seen by mouseMoved, a click or the wheel. The mixin's press carries
	 * no position, so it reads these.
	 */
	public double lastMouseX;
	public double lastMouseY;
	private float scale = 1.0F;
	private boolean quickKeyWasDown;
	private boolean pointedWhileQuickKeyDown;
	/**
	 * Kept after the place request so a confirmed replace can resend it; the pending place in
	 * PlannerManager is cleared as soon as it is sent.
	 */
	private BlockPos totemRequestPos;
	private boolean replacePrompt;

	public BuildModeScreen(ItemStack wand) {
		super(Component.literal("Build Mode"));
		this.wand = wand;
	}

	@Override
	protected void init() {
		scale = AdaptiveGuiScale.calculate(minecraft, width, height, CONTENT_WIDTH, CONTENT_HEIGHT);
		// V opens the screen, so it is usually still held here; that hold only counts as a quick
		// selection once the cursor moves.
		quickKeyWasDown = ClientVersionCompat.isQuickSelectionKeyDown(minecraft);
	}

	/**
	 * Called when the server answers a place request with its replace prompt.
	 */
	public void setReplacePrompt(boolean prompt) {
		replacePrompt = prompt;
	}

	public boolean handleCardClick(double mouseX, double mouseY, int button) {
		lastMouseX = mouseX;
		lastMouseY = mouseY;
		if (button != 0) {
			return false;
		}
		Card card = cardAt(mouseX, mouseY);
		if (card == null) {
			return false;
		}
		card.click().run();
		return true;
	}

	public boolean handleCardScroll(double mouseX, double mouseY, double delta) {
		lastMouseX = mouseX;
		lastMouseY = mouseY;
		Card card = cardAt(mouseX, mouseY);
		if (card == null || card.scroll() == null || delta == 0.0D) {
			return false;
		}
		card.scroll().accept(delta);
		return true;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// The mixin cancels presses a card took, so this sees only presses no card took and
		// handling them here again does not double-handle.
		return handleCardClick(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public void mouseMoved(double mouseX, double mouseY) {
		lastMouseX = mouseX;
		lastMouseY = mouseY;
		if (ClientVersionCompat.isQuickSelectionKeyDown(minecraft)) {
			pointedWhileQuickKeyDown = true;
		}
		super.mouseMoved(mouseX, mouseY);
	}

	@Override
	public void tick() {
		super.tick();
		boolean down = ClientVersionCompat.isQuickSelectionKeyDown(minecraft);
		// Releasing V picks the card under the cursor, but a plain tap without pointing picks
		// nothing.
		if (quickKeyWasDown && !down && pointedWhileQuickKeyDown) {
			handleCardClick(lastMouseX, lastMouseY, 0);
		}
		if (!down) {
			pointedWhileQuickKeyDown = false;
		}
		quickKeyWasDown = down;
	}

	/**
	 * The server answers totem requests while this is open, so the game must keep running.
	 */
	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fillGradient(0, 0, width, height, 0xA0100C14, 0xC0100C14);
		AdaptiveGuiScale.pushCentered(graphics, width, height, scale);
		int left = left();
		int top = top();
		graphics.fill(left - 6, top - 6, left + CONTENT_WIDTH + 6, top + CONTENT_HEIGHT + 6, PANEL);
		graphics.centeredText(font, wand.getHoverName(), width / 2, top, GOLD);
		if (replacePrompt && totemRequestPos != null) {
			graphics.centeredText(font, "Replace the active Planner Totem?", width / 2, rowY(4) + 5, RUBY);
		}

		double localX = AdaptiveGuiScale.toLocalX(mouseX, width, scale);
		double localY = AdaptiveGuiScale.toLocalY(mouseY, height, scale);
		for (Card card : cards()) {
			int edge = card.contains(localX, localY) ? GOLD : EDGE;
			graphics.fill(card.x(), card.y(), card.x() + card.width(), card.y() + CARD_HEIGHT, edge);
			graphics.fill(card.x() + 1, card.y() + 1, card.x() + card.width() - 1, card.y() + CARD_HEIGHT - 1,
					card.current() ? CARD_CURRENT : CARD);
			graphics.text(font, (card.current() ? "> " : "") + card.label(), card.x() + 6, card.y() + 5, PARCHMENT);
		}
		AdaptiveGuiScale.pop(graphics);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Rebuilt on every use, so the cards always match the current ClientLogic and PlannerManager
	 * state.
	 */
	private List<Card> cards() {
		List<Card> cards = new ArrayList<>();
		int left = left();
		int right = left + COLUMN_WIDTH + COLUMN_GAP;
		// Surface variants on the left, their wall variants beside them.
		for (ClientLogic.NewDrawTemplate template : ClientLogic.NewDrawTemplate.values()) {
			int index = template.ordinal();
			cards.add(new Card(index % 2 == 0 ? left : right, rowY(index / 2), COLUMN_WIDTH,
					"Template: " + ClientLogic.getNewDrawTemplateLabel(template),
					ClientLogic.getNewDrawTemplate() == template,
					() -> ClientLogic.setNewDrawTemplate(template), null));
		}

		BuildMode mode = ClientLogic.getMode();
		cards.add(new Card(left, rowY(3), COLUMN_WIDTH, "Mode: " + words(mode.name()), false,
				() -> ClientLogic.setMode(mode.next()),
				delta -> ClientLogic.setMode(step(mode, delta))));
		BuildOperation operation = ClientLogic.getOperation();
		cards.add(new Card(right, rowY(3), COLUMN_WIDTH, "Operation: " + words(operation.name()), false,
				() -> ClientLogic.setOperation(operation == BuildOperation.ERASE ? BuildOperation.BUILD : BuildOperation.ERASE),
				null));

		if (replacePrompt && totemRequestPos != null) {
			BlockPos pos = totemRequestPos;
			cards.add(new Card(left, rowY(5), COLUMN_WIDTH, "Replace Totem", false, () -> {
				closePrompt();
				NetworkHandler.sendPlannerTotemRequest(new PlannerTotemRequestPayload(true, true, pos));
			}, null));
			cards.add(new Card(right, rowY(5), COLUMN_WIDTH, "Keep Current Totem", false, this::closePrompt, null));
			return cards;
		}

		BlockPos pending = PlannerManager.getPendingTotemPos();
		if (pending != null) {
			cards.add(new Card(left, rowY(4), COLUMN_WIDTH, "Place Totem at " + pending.toShortString(), false, () -> {
				// Set before sending: the server's prompt may arrive before the send returns.
				totemRequestPos = pending;
				PlannerManager.clearPendingTotemPos();
				NetworkHandler.sendPlannerTotemRequest(new PlannerTotemRequestPayload(true, false, pending));
			}, null));
		}
		BlockPos bound = PlannerManager.boundTotemPos();
		if (bound != null) {
			cards.add(new Card(right, rowY(4), COLUMN_WIDTH, "Remove Totem", false,
					() -> NetworkHandler.sendPlannerTotemRequest(new PlannerTotemRequestPayload(false, false, bound)),
					null));
		}
		return cards;
	}

	private void closePrompt() {
		replacePrompt = false;
		totemRequestPos = null;
	}

	private Card cardAt(double mouseX, double mouseY) {
		double localX = AdaptiveGuiScale.toLocalX(mouseX, width, scale);
		double localY = AdaptiveGuiScale.toLocalY(mouseY, height, scale);
		for (Card card : cards()) {
			if (card.contains(localX, localY)) {
				return card;
			}
		}
		return null;
	}

	private int left() {
		return (width - CONTENT_WIDTH) / 2;
	}

	private int top() {
		return (height - CONTENT_HEIGHT) / 2;
	}

	// Row 0 starts below the wand name; rows 3 and later sit 6 units lower, apart from the
	// templates.
	private int rowY(int row) {
		return top() + 16 + row * ROW_HEIGHT + (row >= 3 ? 6 : 0);
	}

	/**
	 * Only next() exists, so stepping back goes forward all the way round but one.
	 */
	private static BuildMode step(BuildMode mode, double delta) {
		int steps = delta > 0.0D ? 1 : BuildMode.values().length - 1;
		for (int i = 0; i < steps; i++) {
			mode = mode.next();
		}
		return mode;
	}

	// WALLS_ONLY becomes "Walls Only".
	private static String words(String constant) {
		StringBuilder text = new StringBuilder();
		for (String word : constant.split("_")) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		return text.toString();
	}

	private record Card(int x, int y, int width, String label, boolean current, Runnable click, DoubleConsumer scroll) {
		boolean contains(double localX, double localY) {
			return localX >= x && localX < x + width && localY >= y && localY < y + CARD_HEIGHT;
		}
	}
}
