/*
 * Recomputes a wolf's health, attack damage, movement speed and armor from data stored on the
 * entity and per-level gains read from the plugin config. applyStats reads the wolf's level, four
 * rank letters and four stored multipliers, with defaults when a key is absent. Each rank is
 * turned into a gain factor by getMultiplier. Each final value is rounded and written as the
 * attribute's base value.
 */
package me.ixnono.myWolfs;

import java.util.ArrayList;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class WolfStatsManager {

    /**
     * Reads "ranks.<rank>" from the config, so a rank with no entry there gives 1.0 and leaves the
     * per-level gain unscaled.
     */
    public static double getMultiplier(String rank) {
        return MyWolfs.getInstance().getConfig().getDouble("ranks." + rank, 1.0);
    }

    public static void applyStats(Wolf wolf) {
        MyWolfs plugin = MyWolfs.getInstance();
        PersistentDataContainer pdc = wolf.getPersistentDataContainer();

        // Leitura Blindada (Verifica existência dos dados)
        int level = pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1);

        // A wolf with no stored rank counts as rank "C" for every stat.
        String rankHealth = pdc.getOrDefault(MyWolfs.KEY_RANK_HEALTH, PersistentDataType.STRING, "C");
        String rankDamage = pdc.getOrDefault(MyWolfs.KEY_RANK_DAMAGE, PersistentDataType.STRING, "C");
        String rankSpeed  = pdc.getOrDefault(MyWolfs.KEY_RANK_SPEED, PersistentDataType.STRING, "C");
        String rankArmor  = pdc.getOrDefault(MyWolfs.KEY_RANK_ARMOR, PersistentDataType.STRING, "C");

        // These scale the fixed base values used below, while armor is a flat amount added on top.
        double healthMult = pdc.getOrDefault(MyWolfs.KEY_STAT_HEALTH_MULT, PersistentDataType.DOUBLE, 1.0);
        double damageMult = pdc.getOrDefault(MyWolfs.KEY_STAT_DAMAGE_MULT, PersistentDataType.DOUBLE, 1.0);
        double speedMult  = pdc.getOrDefault(MyWolfs.KEY_STAT_SPEED_MULT, PersistentDataType.DOUBLE, 1.0);
        double armorFlat  = pdc.getOrDefault(MyWolfs.KEY_STAT_ARMOR_FLAT, PersistentDataType.DOUBLE, 0.0);

        double baseHealthGain = plugin.getConfig().getDouble("stats.health_per_level", 0.5);
        double baseDamageGain = plugin.getConfig().getDouble("stats.damage_per_level", 0.1);
        double baseSpeedGain  = plugin.getConfig().getDouble("stats.speed_per_level", 0.01);
        double baseArmorGain  = plugin.getConfig().getDouble("stats.armor_per_level", 0.4);

        double levelHealthBonus = 0, levelDamageBonus = 0, levelSpeedBonus = 0, levelArmorBonus = 0;

        // Level 1 adds nothing, and a level of 0 or below leaves every bonus at 0. For example,
        // level 5 with health_per_level 0.5 and a health rank factor of 2.0 gives a bonus of 4 ×
        // 1.0 = 4.0.
        if (level > 0) {
            levelHealthBonus = (level - 1) * (baseHealthGain * getMultiplier(rankHealth));
            levelDamageBonus = (level - 1) * (baseDamageGain * getMultiplier(rankDamage));
            levelSpeedBonus  = (level - 1) * (baseSpeedGain * getMultiplier(rankSpeed));
            levelArmorBonus  = (level - 1) * (baseArmorGain * getMultiplier(rankArmor));
        }

        // --- APLICAR ---

        // VIDA
        AttributeInstance attrHealth = wolf.getAttribute(Attribute.MAX_HEALTH);
        if (attrHealth != null) {
            // The loop runs over a copy so that removing modifiers does not change the collection
            // it is iterating. Only health modifiers are cleared.
            for (AttributeModifier m : new ArrayList<>(attrHealth.getModifiers())) attrHealth.removeModifier(m);
            // With healthMult 1.2 and a bonus of 4.0, this gives 24.0 + 4.0 = 28.0.
            double finalHealth = (20.0 * healthMult) + levelHealthBonus;
            finalHealth = Math.round(finalHealth * 100D) / 100D;
            attrHealth.setBaseValue(finalHealth);
            // Runs after the base is set, so the wolf is healed to its newly computed maximum.
            wolf.setHealth(attrHealth.getValue());
        }

        // DANO
        AttributeInstance attrDamage = wolf.getAttribute(Attribute.ATTACK_DAMAGE);
        if (attrDamage != null) {
            double finalDamage = (4.0 * damageMult) + levelDamageBonus;
            finalDamage = Math.round(finalDamage * 100D) / 100D;
            attrDamage.setBaseValue(finalDamage);
        }

        // VELOCIDADE
        AttributeInstance attrSpeed = wolf.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attrSpeed != null) {
            double finalSpeed = (0.30 * speedMult) + levelSpeedBonus;
            // Speed is rounded to three decimals, not two, so per-level steps as small as 0.01
            // scaled by a rank factor are not lost.
            finalSpeed = Math.round(finalSpeed * 1000D) / 1000D;
            attrSpeed.setBaseValue(finalSpeed);
        }

        // ARMADURA
        AttributeInstance attrArmor = wolf.getAttribute(Attribute.ARMOR);
        if (attrArmor != null) {
            double finalArmor = armorFlat + levelArmorBonus;
            finalArmor = Math.round(finalArmor * 100D) / 100D;
            attrArmor.setBaseValue(finalArmor);
        }
    }
}
