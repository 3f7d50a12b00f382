/*
 * JUnit tests that play the game through the Play base class's helpers: they press keys, run ticks
 * and paint, then check actor states, stats, notices and screen pixels. They rely on the starting
 * layout asserted in the first test: the player in slot 0, four enemies, a Boss in slot 4 and two
 * triggers.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest extends Play {
    @Test
    public void startShowsTheStageWithThePlayerAndTheEnemies() {
        assertEquals(4, Game.screenState);
        assertSame(player, Game.actors[0]);
        assertSame(player, Game.players[0]);
        assertEquals(4, Game.enemyCount);
        assertTrue(Game.actors[4] instanceof Boss);
        assertEquals(2, Pet.triggers.size());
        // Samples the painted pixel 20 px above the player's position on screen.
        assertEquals(0x3060ff, pixel(paint(), player.props[8] - Game.cameraX, player.props[9] - 20));
    }

    @Test
    public void arrowsWalkAndTurnTheMapBlocksAndTheCameraFollows() {
        hold(RIGHT, 10);
        assertEquals(105, player.props[8]);
        assertEquals(1, player.props[16]);
        // 256 is 16 << 4, the 4 key's bit; holding it moves the player back and turns it to
        // direction 0.
        hold(256, 4);
        assertTrue(player.props[8] < 105);
        assertEquals(0, player.props[16]);
        player.setPosition(60, 200);
        hold(UP, 5);
        assertEquals(195, player.props[9]);
        // At x 600 the follow target is 600 - 120 = 480, which lies inside the camera's 0..720
        // range.
        player.setPosition(600, 260);
        tick(40);
        assertEquals(480, Game.cameraX);
    }

    @Test
    public void aDoubleTapRunsWhileTheKeyIsHeld() {
        hold(RIGHT, 1);
        tick(1);
        // Input.press skips keyPressed, so the second tap goes straight to Input. The run that
        // follows moves 10 px in one tick.
        Input.press(RIGHT);
        tick(2);
        assertEquals(2, player.props[3]);
        int x = player.props[8];
        tick(1);
        Input.release(RIGHT);
        assertEquals(10, player.props[8] - x);
    }

    @Test
    public void attacksHitChainTheComboAndNeedMp() {
        Minion foe = foe();
        int hp = foe.attrs[2];
        int mp = player.attrs[4];
        hold(FIRE, 1);
        tick(2);
        assertEquals(5, player.props[3]);
        assertTrue(foe.attrs[2] < hp);
        assertEquals(13, foe.props[3]);
        assertTrue(player.attrs[4] < mp);
        // Pressing again 4 ticks into the attack chains to state 6. With no mp, a press leaves
        // state 0 and posts a notice.
        tick(4);
        hold(FIRE, 1);
        assertEquals(6, player.props[3]);
        tick(8);
        player.attrs[4] = 0;
        hold(FIRE, 1);
        assertEquals(0, player.props[3]);
        assertTrue(hasNotice("法力不足"));
    }

    @Test
    public void damageIsAttackPlusARandomPartDoubledOnACritAndRaisedByTheCombo() {
        Minion foe = foe();
        // With defence 0 and player attrs[6] at 100, a hit deals 100..109; twenty more hits push
        // it to at least 120.
        foe.attrs[7] = 0;
        player.attrs[6] = 100;
        int damage = hit(foe);
        assertTrue(damage >= 100 && damage < 110);
        for (int i = 0; i < 20; i++)
            hit(foe);
        assertTrue(hit(foe) >= 120);
        tick(60);
        player.changeState((short) 0);
        // With attrs[8] at 100 the range doubles to 200..219, and the crit makes the unfrozen foe
        // airborne on its next tick.
        player.attrs[8] = 100;
        damage = hit(foe);
        assertTrue(damage >= 200 && damage < 220);
        foe.frozen = false;
        tick(1);
        assertTrue(foe.airborne);
    }

    @Test
    public void anEnemyThatEvadesDodges() {
        Minion foe = foe();
        // attrs[13] comes from record[17]. At 100 the foe dodges into state 9 and loses no hp.
        foe.attrs[13] = 100;
        int hp = foe.attrs[2];
        hold(FIRE, 1);
        tick(2);
        assertEquals(hp, foe.attrs[2]);
        assertEquals(9, foe.props[3]);
    }

    @Test
    public void skillKeysUseTheSkillsWithTheirMpAndCooldown() {
        Minion foe = foe();
        // NUM1 and NUM3, then 2048 = 16 << 7 and 8192 = 16 << 9, the 7 and 9 keys. The mp check
        // allows a difference of 1.
        int[] keys = { NUM1, NUM3, 2048, 8192 };
        for (int i = 0; i < keys.length; i++) {
            foe.attrs[2] = 30000;
            int mp = player.attrs[4];
            hold(keys[i], 1);
            assertEquals(mp - player.skills[i].getMpCost(), player.attrs[4], 1);
            tick(20);
            assertTrue("skill " + i + " hits", foe.attrs[2] < 30000);
        }
        hold(8192, 1);
        assertEquals(0, player.props[3]);
        assertTrue(hasNotice("技能冷却中!"));
        player.skills[2].setCooldown(0);
        player.attrs[4] = 0;
        hold(2048, 1);
        assertTrue(hasNotice("法力不足"));
        player.attrs[4] = 50;
        foe.attrs[2] = 30000;
        // Holding 3 keeps state 12 and strikes; releasing it ends that state within 6 ticks.
        Input.press(NUM3);
        tick(9);
        assertEquals(12, player.props[3]);
        assertTrue("a held 3 strikes in its first cycle", foe.attrs[2] < 30000);
        Input.release(NUM3);
        tick(6);
        assertNotEquals(12, player.props[3]);
        tick(100);
        assertEquals(0, player.skills[0].getCooldown());
    }

    @Test
    public void minionsHitThePlayerAndWithSwitch44AHitKills() {
        Minion foe = foe();
        foe.frozen = false;
        foe.attrs[6] = 20;
        int hp = player.attrs[2];
        for (int i = 0; i < 100 && player.attrs[2] == hp; i++)
            tick(1);
        // Attack 20 minus the player's attrs[7] gives 15, matching the -15 notice.
        assertEquals(hp - (20 - player.attrs[7]), player.attrs[2]);
        assertTrue(hasNotice("-15"));
        // With switch 44 off, the player stays at 1 hp. With it on, the next hit kills: state 33,
        // flag 16384 and screen 5.
        Game.switches[44] = 0;
        player.attrs[2] = 1;
        for (int i = 0; i < 100 && !hasNotice("-20"); i++)
            tick(1);
        assertEquals(1, player.attrs[2]);
        Game.switches[44] = 1;
        for (int i = 0; i < 100 && Game.screenState == 4; i++)
            tick(1);
        assertEquals(33, player.props[3]);
        assertTrue(player.hasFlag(16384));
        assertEquals(5, Game.screenState);
    }

    @Test
    public void enemiesWaitOutOfSightAndComeWhenThePlayerIsNear() {
        tick(40);
        // The enemy in slot 2 stays at 380, beyond the 200 px a waiting Minion watches.
        assertTrue(Game.actors[1].props[8] < 200);
        assertEquals(380, Game.actors[2].props[8]);
    }

    @Test
    public void aBossTakesDamageWithoutFlinching() {
        Minion boss = (Minion) Game.actors[4];
        // Moving the Boss into slot 1 makes foe() return it. A hit lowers its hp, but it stays in
        // state 0.
        Game.actors[1] = boss;
        Game.actors[4] = null;
        Minion foe = foe();
        assertSame(boss, foe);
        int hp = foe.attrs[2];
        hold(FIRE, 1);
        tick(2);
        assertTrue(foe.attrs[2] < hp);
        assertEquals(0, foe.props[3]);
    }

    @Test
    public void aDefeatedEnemyLeavesTheStageAndGivesExperience() {
        Minion foe = foe();
        foe.frozen = false;
        foe.attrs[2] = 1;
        hold(FIRE, 1);
        tick(40);
        assertNull(Game.actors[1]);
        assertEquals(0, Game.enemyCount);
        assertEquals(20, player.experience);
        assertTrue(hasNotice("经验+20"));
    }

    @Test
    public void experienceRaisesTheLevelAndPausesTheActorsDuringTheEffect() {
        // 144 matches job 0's curve { 0, 100, 2000, 10000 } at level 2: 4*100/100 + 2*2000/100 +
        // 10000/100 = 4 + 40 + 100.
        player.addExperience(player.nextLevelExperience);
        paint();
        assertEquals(2, player.attrs[0]);
        assertEquals(144, player.attrs[3]);
        assertEquals(1, player.attrs[11]);
        // During the level-up effect the actors stay still; 30 more paints end the pause.
        assertTrue(Actor.globalPause);
        int x = Game.actors[1].props[8];
        tick(10);
        assertEquals(x, Game.actors[1].props[8]);
        for (int i = 0; i < 30; i++)
            paint();
        assertFalse(Actor.globalPause);
        assertNotNull(Effects.slots[1]);
    }

    @Test
    public void theBountyIsCollectedByWalkingAndTheTriggerByTheAttackKey() {
        player.setPosition(200, 285);
        // Walking right from (200, 285) collects the bounty as item "1". At (150, 230), FIRE
        // activates the other trigger, giving state 19 and item "0".
        hold(RIGHT, 4);
        assertEquals(1, player.inventory.size());
        assertNotNull(player.inventory.get("1"));
        assertEquals(1, Pet.triggers.size());
        player.setPosition(150, 230);
        player.changeState((short) 0);
        hold(FIRE, 1);
        assertEquals(19, player.props[3]);
        assertNotNull(player.inventory.get("0"));
        assertTrue(hasNotice("获得生命药水"));
        assertEquals(0, Pet.triggers.size());
    }

    @Test
    public void effectsRepeatAsOftenAsAskedAndFollowTheCameraOrTheScreen() {
        Game.follow(null, 0);
        Game.setCamera(100, 0);
        // Slot 2 plays twice and is gone on the 12th paint, while slot 3, with -1, stays.
        Effects.showSlot((byte) 2, Game.effectSheet, (short) 33, 200, 300, null, (byte) 2);
        Effects.showSlot((byte) 3, Game.effectSheet, (short) 33, 20, 300, null, (byte) -1);
        assertEquals(0xffffa0, pixel(paint(), 200, 300));
        for (int i = 0; i < 10; i++)
            paint();
        assertNotNull(Effects.slots[2]);
        paint();
        assertNull(Effects.slots[2]);
        assertNotNull(Effects.slots[3]);
        // spawn uses stage coordinates: x 300 minus cameraX 100 lands on screen x 200.
        Effects.spawn(Game.effectSheet, (short) 33, 300, 300, (byte) 1);
        assertEquals(0xffffa0, pixel(paint(), 200, 300));
    }

    @Test
    public void aScriptedWalkStopsAtItsDestinationOrAfterFourBlockedSteps() {
        foe();
        player.destX = 120;
        player.destY = 280;
        player.destDir = 0;
        // State 100 walks to destX/destY and ends facing destDir. From x 470 toward 600, the test
        // expects it to stop at 475.
        player.changeState((short) 100);
        tick(30);
        assertEquals(0, player.props[3]);
        assertEquals(120, player.props[8]);
        assertEquals(280, player.props[9]);
        assertEquals(0, player.props[16]);
        player.setPosition(470, 240);
        player.destX = 600;
        player.changeState((short) 100);
        tick(6);
        assertEquals(0, player.props[3]);
        assertEquals(475, player.props[8]);
    }

    @Test
    public void thePanelModeWalksWithThePanelSprite() {
        // Panel mode swaps in sprite 75 and moves 40 px in 5 ticks; closing the panel restores
        // playerSpriteId.
        player.setPanelOpen(true);
        assertEquals(75, player.props[6]);
        int x = player.props[8];
        hold(RIGHT, 5);
        assertEquals(x + 40, player.props[8]);
        player.setPanelOpen(false);
        assertEquals(Game.playerSpriteId, player.props[6]);
    }
}
