/*
 * The /wolfs subcommands: call, list, ranks and stats, rename, mode, remove and confirm, admin.
 */
package me.ixnono.myWolfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

/**
 * Every test starts a fresh server. #n is the nth entity spawned in that test, the same one
 * entity(n) returns. Wolf names are kept per owner, so Steve, Alex and Bob can each have a wolf
 * called Wolf.
 */
class CommandTest extends StandIn {

    @Test
    void callBringsLoadedAndUnloadedWolvesAndDropsGoneOnes() throws Exception {
        start();
        // The wolves at x 40, 60 and 80 lie in chunks 2, 3 and 5, away from the players in chunk
        // 0, so call has to move each one to its owner at x 0.
        run("join Steve", "join Alex", "join Bob", "spawn wolf 40 64 0", "spawn wolf 60 64 0", "spawn wolf 80 64 0",
                "tame #1 Steve", "tame #2 Alex", "tame #3 Bob", "wait 1");
        assertTrue(run("as Steve /wolfs call Nobody").contains("[Steve] Wolf not found."));
        assertTrue(run("as Steve /wolfs call Wolf").contains("[Steve] Wolf came to you."));
        assertEquals(0, entity(1).getX());
        // A second call straight after the first is refused, because the cooldown still has 30
        // seconds to run.
        assertTrue(run("as Steve /wolfs call Wolf").contains("[Steve] Wait 30 more seconds"));

        // Chunk 3,0 covers x 48 to 63, so only Alex's wolf at x 60 is unloaded. The call still
        // brings it back, valid and at x 0.
        run("unload world 3 0");
        assertTrue(run("as Alex /wolfs call Wolf", "wait 1").contains("[Alex] Wolf came to you."));
        assertTrue(entity(2).isValid() && entity(2).getX() == 0);

        LivingEntity gone = entity(3);
        // Bob's wolf is removed outright, so the call finds no wolf under the stored name. It says
        // so, and the wolf's entry in wolves.yml is gone afterwards.
        gone.remove();
        assertTrue(run("as Bob /wolfs call Wolf", "wait 1").contains("[Bob] That wolf is gone"));
        assertNull(yaml("wolves.yml").get("wolves." + gone.getUniqueId()));
    }

    @Test
    void listShowsOwnWolvesWithLevelAndWorld() throws Exception {
        start();
        // The second wolf spawns in the caves world made just before it. The default world is
        // listed as Overworld, and an owner's second wolf is called Wolf-2.
        run("join Steve", "join Alex", "world caves", "spawn wolf 2 64 0", "spawn wolf 2 64 0 caves", "tame #1 Steve", "tame #2 Steve", "wait 1");
        String list = run("as Steve /wolfs list");
        assertTrue(list.contains("[Steve] Wolf (Lv.1) - Overworld") && list.contains("[Steve] Wolf-2 (Lv.1) - caves"));
        assertTrue(run("as Alex /wolfs list").contains("[Alex] You have no wolves."));
    }

    @Test
    void ranksAndStatsOfLiveAndStoredWolves() throws Exception {
        start();
        // Steve at x 14 is in chunk 0 and the wolf at x 17 is in chunk 1, so unloading chunk 1
        // below takes the wolf away but leaves Steve loaded.
        run("join Steve", "tp Steve 14 64 0", "spawn wolf 17 64 0", "tame #1 Steve", "wait 1");
        // Name lookup ignores case: "wolf" here and "WOLF" later both find Wolf. A level-1 wolf
        // needs 100 XP.
        String byName = run("as Steve /wolfs ranks wolf");
        assertTrue(byName.contains("[Steve] XP: 0 / 100") && byName.contains("[Steve] Health: Rank " + data(entity(1), "rank_health")));
        String health = String.format("%.2f", entity(1).getAttribute(Attribute.MAX_HEALTH).getValue());
        // With no name given, stats uses the wolf Steve is looking at. A wolf at full health shows
        // its max health twice, to two decimals.
        assertTrue(run("look Steve #1", "as Steve /wolfs stats").contains("[Steve] Health: " + health + " / " + health));

        run("unload world 1 0");
        // While the wolf is unloaded, stats reads its stored record, marked From DB, and the
        // stored health equals the live value.
        assertTrue(run("as Steve /wolfs stats Wolf").contains("[Steve] === Wolf (From DB) ===\n[Steve] Health: " + health));
        assertTrue(run("as Steve /wolfs ranks WOLF").contains("[Steve] === Wolf ===\n[Steve] Level: 1"));
        // With no name given and the wolf Steve looked at now unloaded, ranks finds nothing.
        assertTrue(run("as Steve /wolfs ranks").contains("[Steve] Wolf not found."));
    }

    @Test
    void renameBySightOrNameRefusesNamesInUse() throws Exception {
        start();
        run("join Steve", "spawn wolf 3 64 0", "tame #1 Steve", "wait 1");
        assertTrue(run("look Steve #1", "as Steve /wolfs rename Rex").contains("[Steve] Your wolf is now called Rex."));
        assertEquals("Rex (Lv.1)", entity(1).getCustomName());
        // Renaming to Rex freed the name Wolf, so this second wolf is called Wolf. Renaming it to
        // rex then clashes with Rex, because names are compared without case.
        run("spawn wolf 2 64 0", "tame #2 Steve", "wait 1");
        assertTrue(run("as Steve /wolfs rename Wolf rex").contains("[Steve] You already have a wolf named rex."));
        run("as Steve /wolfs rename Wolf Max");
        // The record stores the bare name, without the level suffix.
        assertEquals("Max", yaml("wolves.yml").getString("wolves." + entity(2).getUniqueId() + ".name"));
    }

    @Test
    void aggressiveWolvesHuntMonstersButNotCreepers() throws Exception {
        start();
        // The creeper is 4 blocks from the wolf, yet after 2 seconds in aggressive mode the wolf
        // still has no target.
        run("join Steve", "spawn wolf 2 64 0", "tame #1 Steve", "wait 1", "spawn creeper 6 64 0");
        assertTrue(run("as Steve /wolfs mode agg Wolf", "wait 2").contains("[Steve] Your wolf now hunts monsters nearby."));
        assertNull(((Mob) entity(1)).getTarget());
        run("spawn zombie 7 64 0", "wait 2");
        assertEquals(entity(3), ((Mob) entity(1)).getTarget());
        // agg and aggressive set the same mode, so this second request finds the mode already set.
        assertTrue(run("as Steve /wolfs mode aggressive Wolf").contains("[Steve] That wolf is already aggressive."));
        assertTrue(run("as Steve /wolfs mode sleepy Wolf").contains("[Steve] Mode must be normal or aggressive."));
    }

    @Test
    void removeTakesAConfirmation() throws Exception {
        start();
        run("join Steve", "spawn wolf 3 64 0", "tame #1 Steve", "wait 1");
        // confirm with nothing pending is refused. remove only asks first, and both the entity and
        // its record go only when the player confirms.
        assertTrue(run("as Steve /wolfs confirm").contains("[Steve] Nothing to confirm."));
        assertTrue(run("as Steve /wolfs remove Wolf").contains("[Steve] Type /wolfs confirm"));
        LivingEntity wolf = entity(1);
        assertTrue(run("as Steve /wolfs confirm").contains("[Steve] Wolf was removed."));
        assertFalse(wolf.isValid());
        assertNull(yaml("wolves.yml").get("wolves." + wolf.getUniqueId()));
    }

    @Test
    void adminSetsLevelsAndForceRemovesForAdminsOnly() throws Exception {
        start();
        // Steve is an operator and Alex is not. Alex owns Wolf (#2) and Wolf-2 (#3).
        run("join Steve op", "join Alex", "spawn wolf 3 64 0", "spawn wolf 4 64 0", "spawn wolf 5 64 0",
                "tame #1 Steve", "tame #2 Alex", "tame #3 Alex", "wait 1");
        // Max health is read before the level change, to show that setlevel also raises the stats.
        double health = entity(1).getAttribute(Attribute.MAX_HEALTH).getValue();
        assertTrue(run("as Steve /wolfs admin setlevel Wolf 5").contains("[Steve] Wolf is now level 5."));
        assertEquals("Wolf (Lv.5)", entity(1).getCustomName());
        assertTrue(entity(1).getAttribute(Attribute.MAX_HEALTH).getValue() > health);
        assertEquals(5, yaml("wolves.yml").getInt("wolves." + entity(1).getUniqueId() + ".level"));
        assertTrue(run("as Steve /wolfs admin setlevel Wolf five").contains("[Steve] The level must be a number."));
        assertTrue(run("as Alex /wolfs admin forcerm Wolf").contains("[Alex] You do not have permission"));

        LivingEntity wolf = entity(1);
        // Both #1 and #2 are called Wolf. This removes Steve's own #1, as the record check shows,
        // which leaves #2 for the look below.
        assertTrue(run("as Steve /wolfs admin forcerm Wolf").contains("[Steve] Wolf was removed."));
        assertNull(yaml("wolves.yml").get("wolves." + wolf.getUniqueId()));
        LivingEntity alexWolf = entity(2), alexWolf2 = entity(3);
        // An admin reaches other players' wolves by name, ignoring case. Without a name, forcerm
        // takes the wolf the admin is looking at.
        assertTrue(run("as Steve /wolfs admin forcerm wolf-2").contains("[Steve] Wolf-2 was removed."));
        assertTrue(run("look Steve #2", "as Steve /wolfs admin forcerm").contains("[Steve] Wolf was removed."));
        assertFalse(alexWolf.isValid() || alexWolf2.isValid());
    }
}
