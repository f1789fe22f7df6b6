// Stand-in for Minecraft's FoodData: the food bar, saturation and exhaustion of a player.
package net.minecraft.world.food;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5;
    private float exhaustionLevel;

    public void setFoodLevel(int level) {
        foodLevel = level;
    }

    public void setSaturation(float saturation) {
        saturationLevel = saturation;
    }

    /**
     * Minecraft also writes foodTickTimer, which this stub does not keep.
     */
    public void addAdditionalSaveData(ValueOutput out) {
        out.putInt("foodLevel", foodLevel);
        out.putFloat("foodSaturationLevel", saturationLevel);
        out.putFloat("foodExhaustionLevel", exhaustionLevel);
    }

    public void readAdditionalSaveData(ValueInput in) {
        foodLevel = in.getIntOr("foodLevel", 20);
        saturationLevel = in.getFloatOr("foodSaturationLevel", 5);
        exhaustionLevel = in.getFloatOr("foodExhaustionLevel", 0);
    }
}
