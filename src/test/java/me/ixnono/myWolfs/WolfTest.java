/*
 * Taming, upgrading, breeding, combat XP, friendly fire and the wolf records.
 */
package me.ixnono.myWolfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class WolfTest extends StandIn {

    @Test
    void tamingRollsAWolfAndKeepsWolvesPastTheLimitAtLevelZero() throws Exception {
        // Only one wolf may be levelled, so the second wolf tamed is over the limit.
        start("max_wolves", 1);
        run("join Steve", "spawn wolf 2 64 0", "tame #1 Steve", "wait 1");
        LivingEntity wolf = entity(1);
        assertEquals("Wolf (Lv.1)", wolf.getCustomName());
        assertEquals(1, data(wolf, "wolf_level"));
        // The health rank is one letter out of S, A, B, C, D and E.
        assertTrue("SABCDE".contains((String) data(wolf, "rank_health")));
        double healthMult = (Double) data(wolf, "stat_health_mult");
        assertTrue(healthMult >= 0.8 && healthMult < 1.2);
        // Max health is 20 times the multiplier, rounded to two places: 0.9137 gives 18.274, which
        // shows as 18.27.
        assertEquals(Math.round(20 * healthMult * 100) / 100.0, wolf.getAttribute(Attribute.MAX_HEALTH).getValue());
        // Armour equals stat_armor_flat, rounded the same way.
        assertEquals(Math.round((Double) data(wolf, "stat_armor_flat") * 100) / 100.0, wolf.getAttribute(Attribute.ARMOR).getValue());
        assertEquals("Wolf", record(1, "name"));

        String told = run("spawn wolf 3 64 0", "tame #2 Steve", "wait 1");
        assertTrue(told.contains("[Steve] You have reached your limit of 1 wolves"));
        assertEquals(0, data(entity(2), "wolf_level"));
        // The over-limit wolf stays at level 0, and its name shows the item it needs.
        assertEquals("Wolf-2 (Over Limit - Needs " + data(entity(2), "upgrade_item") + ")", entity(2).getCustomName());
    }

    @Test
    void upgradeItemRaisesAnOverLimitWolfWithinTheLimit() throws Exception {
        // EMERALD is the only upgrade item.
        start("max_wolves", 1, "upgrade_items", java.util.List.of("EMERALD"));
        run("join Steve op", "spawn wolf 2 64 0", "tame #1 Steve", "spawn wolf 3 64 0", "tame #2 Steve", "wait 1");
        // Clicking with another item does nothing; the level stays 0.
        run("hold Steve DIAMOND", "click Steve #2");
        assertEquals(0, data(entity(2), "wolf_level"));
        // While Wolf still fills the limit of 1, even the right item is refused.
        assertTrue(run("hold Steve EMERALD 2", "click Steve #2").contains("[Steve] You already have as many levelled wolves"));

        // Steve is an operator, so forcerm frees the slot.
        run("as Steve /wolfs admin forcerm Wolf");
        assertTrue(run("click Steve #2").contains("[Steve] Your wolf reached level 1!"));
        assertEquals(1, data(entity(2), "wolf_level"));
        assertEquals("Wolf-2 (Lv.1)", entity(2).getCustomName());
        // One emerald is used: 2 held, 1 left.
        assertEquals(1, player("Steve").getInventory().getItemInMainHand().getAmount());
        assertEquals(1, record(2, "level"));
    }

    @Test
    void breedingRecordsNumberedBabies() throws Exception {
        start();
        run("join Steve", "spawn wolf 2 64 0", "spawn wolf 3 64 0", "tame #1 Steve", "tame #2 Steve", "wait 1");
        assertTrue(run("breed #1 #2 Steve").contains("[Steve] A baby wolf was born!"));
        // A baby carries a Baby suffix, and its record starts at level 0. A second baby is
        // numbered like a second wolf.
        assertEquals("Baby-Wolf (Baby)", entity(3).getCustomName());
        assertEquals(0, record(3, "level"));
        run("breed #1 #2 Steve");
        assertEquals("Baby-Wolf-2", record(4, "name"));
    }

    @Test
    void killsCreditedToTheOwnerGiveXpAndLevels() throws Exception {
        // A zombie kill is worth 100 XP, exactly what a level-1 wolf needs.
        start("mob_xp.ZOMBIE", 100);
        run("join Steve", "spawn wolf 2 64 0", "tame #1 Steve", "wait 1", "spawn zombie 4 64 0");
        double damage = entity(1).getAttribute(Attribute.ATTACK_DAMAGE).getValue();
        assertTrue(run("hit #1 #2 100").contains("[Steve] Your wolf reached level 2!"));
        assertEquals("Wolf (Lv.2)", entity(1).getCustomName());
        assertTrue(entity(1).getAttribute(Attribute.ATTACK_DAMAGE).getValue() > damage);
        assertEquals(2, record(1, "level"));

        // The wolf only scratches zombie #3 and zombie #4 kills it. The wolf's XP stays 0 and its
        // kill count stays 1, so only the killing blow counts.
        run("spawn zombie 4 64 0", "spawn zombie 5 64 0", "hit #1 #3 1", "hit #4 #3 100");
        assertEquals(0, data(entity(1), "wolf_xp"));
        assertEquals(1, data(entity(1), "wolf_kills"));
    }

    @Test
    void ownersCannotHurtTheirWolvesUnlessFriendlyFireIsOn() throws Exception {
        start();
        // Steve's hit on his own wolf is cancelled, so its health stays at the maximum.
        run("join Steve", "spawn wolf 2 64 0", "tame #1 Steve", "wait 1", "hit Steve #1 5");
        assertEquals(entity(1).getAttribute(Attribute.MAX_HEALTH).getValue(), entity(1).getHealth());

        // A second start in the same folder, this time with friendly fire on.
        start("settings.wolf_friendly_fire", true);
        run("join Steve", "spawn wolf 2 64 0", "tame #1 Steve", "wait 1", "hit Steve #1 5");
        assertEquals(entity(1).getAttribute(Attribute.MAX_HEALTH).getValue() - 5, entity(1).getHealth(), 1e-9);
    }

    @Test
    void recordsFollowDeathAndChunkUnloads() throws Exception {
        start();
        // The wolf at x 40 lies in chunk 2, away from Steve in chunk 0.
        run("join Steve", "spawn wolf 40 64 0", "spawn wolf 3 64 0", "tame #1 Steve", "tame #2 Steve", "wait 1");
        // Only the entity data changes; unloading its chunk writes level 5 to the record.
        entity(1).getPersistentDataContainer().set(new NamespacedKey("mywolfs", "wolf_level"), PersistentDataType.INTEGER, 5);
        run("unload world 2 0");
        assertEquals(5, record(1, "level"));

        LivingEntity wolf = entity(2);
        // A zombie kills wolf #2, and its record goes with it.
        run("spawn zombie 4 64 0", "hit #3 #2 100");
        assertFalse(wolf.isValid());
        assertNull(yaml("wolves.yml").get("wolves." + wolf.getUniqueId()));
    }
}
