/*
 * Foxes, their buff for wolves, the leaderboard and the duel rules. showScoreboard and startDuel
 * have no subcommand in this version, so they are called directly.
 */
package me.ixnono.myWolfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CompanionTest extends StandIn {

    /**
     * True when the entity has regeneration active, at any strength or duration.
     */
    private boolean regenerating(LivingEntity entity) {
        return entity.getActivePotionEffects().stream().anyMatch(effect -> effect.getType() == PotionEffectType.REGENERATION);
    }

    @Test
    void trustingFoxesAreClaimedWithChickenUpToTheLimit() throws Exception {
        // max_foxes sits at the top level of config.yml, like max_wolves.
        start("max_foxes", 1);
        run("join Steve", "join Alex", "spawn fox 3 64 0", "spawn fox 4 64 0", "hold Steve CHICKEN 3");
        // A fox that does not trust Steve ignores the click: nothing is said and no chicken is
        // taken, since one claim later leaves 2 of the 3.
        assertFalse(run("click Steve #1").contains("[Steve]"));
        assertTrue(run("trust #1 Steve", "click Steve #1").contains("[Steve] The fox is yours now."));
        assertEquals("Fox", entity(1).getCustomName());
        assertEquals(2, player("Steve").getInventory().getItemInMainHand().getAmount());
        assertEquals("Fox", yaml("foxes.yml").getString("foxes." + entity(1).getUniqueId() + ".name"));
        // Trusting Alex does not take the fox from Steve, who already owns it.
        assertTrue(run("trust #1 Alex", "hold Alex CHICKEN", "click Alex #1").contains("[Alex] That fox already has an owner."));
        // The limit in the message is max_foxes, which is 1 here.
        assertTrue(run("trust #2 Steve", "click Steve #2").contains("[Steve] You cannot have more than 1 foxes."));

        // Alex breeds Steve's fox with the unclaimed one. Only Alex is told that the baby trusts
        // him, even though Steve owns a parent.
        String hint = run("breed #1 #2 Alex", "wait 1");
        assertTrue(hint.contains("[Alex] A baby fox trusts you") && !hint.contains("[Steve]"));
        LivingEntity fox = entity(1);
        // Killing the fox deletes its record from foxes.yml.
        run("hit Alex #1 100");
        assertNull(yaml("foxes.yml").get("foxes." + fox.getUniqueId()));
    }

    @Test
    void anOwnedFoxNearbyRegeneratesItsOwnersWolves() throws Exception {
        start();
        // Steve's fox is at x 3, his wolf 17 blocks away at x 20, and Alex's wolf right beside the
        // fox at x 2. The 11-second wait gives the buff time to be applied.
        run("join Steve", "join Alex", "spawn fox 3 64 0", "trust #1 Steve", "hold Steve CHICKEN", "click Steve #1",
                "spawn wolf 20 64 0", "tame #2 Steve", "spawn wolf 2 64 0", "tame #3 Alex", "wait 11");
        // The fox and Steve's distant wolf regenerate, but Alex's wolf does not, though it is
        // closest to the fox: the buff goes by owner.
        assertTrue(regenerating(entity(1)) && regenerating(entity(2)));
        assertFalse(regenerating(entity(3)));
    }

    @Test
    void leaderboardShowsTheStoredTopWolvesForTwentySeconds() throws Exception {
        start();
        run("join Steve op", "spawn wolf 2 64 0", "spawn wolf 3 64 0", "tame #1 Steve", "tame #2 Steve", "wait 1",
                "as Steve /wolfs admin setlevel Wolf-2 3", "stop");
        // A new start fills the cache from wolves.yml, naming the owner the server remembers.
        start("settings.autosave_interval_minutes", 1);
        // The wolf tamed now becomes Wolf-3, because Wolf and Wolf-2 are already in the stored
        // records.
        run("join Steve op", "spawn wolf 2 64 0", "tame #1 Steve", "wait 44");
        // showScoreboard is reached by reflection. The board appears 44 seconds into this run.
        call("ScoreboardManager", "showScoreboard", player("Steve"));
        String board = run("sidebar Steve");
        // Scores count down from 14. The third place has no stored wolf yet, so it reads None;
        // Wolf-3 has not been saved.
        assertTrue(board.contains("SERVER'S BEST WOLVES\n14 Master Wolf (Level)\n13 1. Wolf-2 (Steve) 3\n12 2. Wolf (Steve) 1\n11 3. None"));
        assertTrue(board.contains("9 Strongest Wolf (Dmg)\n8 1. Wolf") && board.contains("3 1. Wolf"));
        // 44 + 16 = 60 seconds, so the one-minute autosave has stored Wolf-3. The board, still
        // showing, now lists it third.
        assertTrue(run("wait 16", "sidebar Steve").contains("11 3. Wolf-3 (Steve) 1"));
        // 16 + 4 = 20 seconds after the board appeared, the sidebar is gone.
        assertTrue(run("wait 4", "sidebar Steve").contains("Steve has no sidebar"));
    }

    @Test
    void duelRulesFromCountdownToRestoredPets() throws Exception {
        // The countdown lasts 2 seconds, which the later wait 3 covers.
        start("settings.duel_preparation_seconds", 2);
        run("join Steve", "join Alex", "tp Alex 10 64 0", "spawn wolf 2 64 0", "spawn wolf 12 64 0", "tame #1 Steve", "tame #2 Alex", "wait 1");
        call("DuelManager", "startDuel", player("Steve"), player("Alex"));
        // During the countdown Steve's walk is undone and he stays at 0,64,0, but an ender pearl
        // teleport goes through.
        assertTrue(run("move Steve 5 64 0").contains("Steve is at world 0.0,64.0,0.0"));
        assertTrue(run("tp Steve 0 64 5 ENDER_PEARL").contains("Steve is at world 0.0,64.0,5.0"));
        assertTrue(run("wait 3").contains("[Alex] Fight!"));
        // Once the fight starts, walking is allowed, but /wolfs commands are still refused.
        assertTrue(run("move Steve 5 64 0").contains("Steve is at world 5.0"));
        assertTrue(run("as Steve /wolfs list").contains("[Steve] You cannot do that during a duel."));

        // A defeated wolf is not killed. It is lifted to y 250 and stays valid.
        assertTrue(run("hit Alex #1 100").contains("[Steve] Wolf (Lv.1) was defeated!"));
        assertEquals(250, entity(1).getLocation().getY());
        assertTrue(entity(1).isValid());

        // Alex's wolf kills Steve, which ends the duel in Alex's favour.
        assertTrue(run("hit #2 Steve 100").contains("[Alex] You won the duel against Steve!"));
        // After 4 seconds Steve is back at x 0, and his wolf is back at y 64 with no potion
        // effects left.
        run("wait 4");
        assertEquals(0, player("Steve").getX());
        assertEquals(64, entity(1).getLocation().getY());
        assertTrue(entity(1).getActivePotionEffects().isEmpty());
        assertTrue(run("target #1 Alex").contains("#1 WOLF may not target Alex"));
        assertTrue(run("target #1 Steve").contains("#1 WOLF targets Steve"));
    }

    @Test
    void aDuelEndedInItsCountdownGivesTheSpeedsBack() throws Exception {
        start();
        run("join Steve", "join Alex");
        call("DuelManager", "startDuel", player("Steve"), player("Alex"));
        // Alex quits one second into the countdown, which hands the duel to Steve.
        assertTrue(run("wait 1", "quit Alex").contains("[Steve] Alex left: Steve wins the duel."));
        run("wait 8");
        // 0.2 and 0.1 are Bukkit's default walk and fly speeds, so the speeds changed for the
        // countdown are given back.
        assertEquals(0.2f, player("Steve").getWalkSpeed());
        assertEquals(0.1f, player("Steve").getFlySpeed());
        // Alex gets his walk speed back, and loses his invulnerability, when he rejoins.
        run("join Alex");
        assertEquals(0.2f, player("Alex").getWalkSpeed());
        assertFalse(player("Alex").isInvulnerable());
    }
}
