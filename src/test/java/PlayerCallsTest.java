/*
 * Drives Player's inventory, equipment, stat and companion calls directly on the game that Play
 * starts, checking item counts in data[2], the player's attrs array, and the notices and messages
 * each call leaves in Game. Play's @Before restarts the game for each test, so inventory, pets and
 * notices carry nothing over. Static state outside that reset, such as the achievement flags, is
 * put back by the test that changes it. Ticks are run only where a pet's entry or movement must
 * play out.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

public class PlayerCallsTest extends Play {
    static Item item(int type) {
        return Item.create((short) 0, (short) type);
    }

    /**
     * Every item built here goes through equipItem(item, false) before tryEquip or previewStats is
     * called on it, and the tests depend on that order.
     */
    static Item worn(int type) {
        Item it = item(type);
        player.equipItem(it, false);
        return it;
    }

    @Test
    public void sameKindsStackHelmetsTakeASlotEachAndDiscardsLowerTheCount() {
        Item potion = item(0);
        player.addToInventory(potion, true);
        player.addToInventory(item(0), true);
        // A second type 0 item merges into the first object's count in data[2] instead of taking a
        // new entry.
        assertEquals(2, potion.data[2]);
        assertTrue(hasNotice("获得生命药水"));
        // Type 8 items do not stack, so each gets its own entry and uid: one potion stack plus two
        // of type 8 makes 3 entries.
        Item a = item(8), b = item(8);
        player.addToInventory(a, true);
        player.addToInventory(b, true);
        assertEquals(3, player.inventory.size());
        assertNotEquals(a.getUid(), b.getUid());
        // Adding a count of 3 to the existing stack gives 2 + 3 = 5.
        player.addToInventoryCount(item(0), 3, false);
        assertEquals(5, potion.data[2]);
        assertFalse(player.removeItem(99, 1));
        // Discarding 4 of 5 leaves 1. Discarding the last one removes the stack, so the key "0"
        // (the type as a string) is gone.
        player.discardItem(potion, 4);
        assertEquals(1, potion.data[2]);
        assertTrue(player.discardItem(potion, 1));
        assertNull(player.inventory.get("0"));
    }

    @Test
    public void eggsHatchIntoAtMostSixPetsThenGivePetFood() {
        Item egg = Item.create((short) 1, (short) 46);
        assertTrue(player.addToInventory(egg, true));
        // One egg plus five more gives six pets, so Pet.create(0) is then refused.
        player.addToInventoryCount(egg, 5, true);
        assertFalse(player.addCompanion(Pet.create(0)));
        // The seventh egg cannot hatch. It turns into 10 items of type 47 and a pending message
        // instead.
        player.addToInventoryCount(egg, 1, true);
        assertEquals(6, player.pets.size());
        assertEquals(10, ((Item) player.inventory.get("47")).data[2]);
        assertTrue(Game.messagePending);
        assertEquals("由于你的宠物栏已满,送你10个宠物口粮!", Game.message);
    }

    @Test
    public void potionsRestoreUpToTheMaximumAndAreUsedUp() {
        Item hp = item(0);
        player.addToInventoryCount(hp, 2, false);
        // From 10, one potion adds 100 to make 110, and the second stops at attrs[3]. With the
        // stack gone the call returns 1. A type 1 item returns 2 and its count stays at 1.
        player.attrs[2] = 10;
        assertEquals(0, player.useInventoryItem(hp));
        assertEquals(110, player.attrs[2]);
        assertEquals(1, hp.data[2]);
        assertEquals(0, player.useInventoryItem(hp));
        assertEquals(player.attrs[3], player.attrs[2]);
        assertNull(player.inventory.get("0"));
        assertEquals(1, player.useInventoryItem(hp));
        Item mp = item(1);
        player.addToInventory(mp, false);
        assertEquals(2, player.useInventoryItem(mp));
        assertEquals(1, mp.data[2]);
    }

    @Test
    public void useFirstMatchTakesAnHpThenAnMpPotion() {
        player.addToInventory(item(1), false);
        player.addToInventory(item(0), false);
        // With attrs[2] at 1 and attrs[4] at 0, the first call picks the type 0 item (1 + 100 =
        // 101) even though it was added second. The next call takes type 1 (0 + 50), and a third
        // finds nothing.
        player.attrs[2] = 1;
        player.attrs[4] = 0;
        assertTrue(player.useFirstMatch((byte) 0));
        assertEquals(101, player.attrs[2]);
        assertTrue(player.useFirstMatch((byte) 0));
        assertEquals(50, player.attrs[4]);
        assertFalse(player.useFirstMatch((byte) 0));
    }

    @Test
    public void aSwordIsWornOnceAtItsLevelAndAnotherTakesItsPlace() {
        int attack = player.attrs[6];
        Item sword = worn(5);
        // Returns 0 on success, sets data[6] to 1, stores the uid in attrs[22] and adds 10 to
        // attrs[6]. Wearing it again returns 3, and a type 6 item returns 1.
        assertEquals(0, player.tryEquip(sword));
        assertEquals(1, sword.data[6]);
        assertEquals(sword.getUid(), player.attrs[22]);
        assertEquals(attack + 10, player.attrs[6]);
        assertNotEquals(0, player.spriteFlags);
        assertEquals(3, player.tryEquip(sword));
        assertEquals(1, player.tryEquip(worn(6)));
        // Another type 5 item replaces the first: the old one's data[6] goes back to 0 and
        // attrs[22] takes the new uid.
        Item second = worn(5);
        assertEquals(0, player.tryEquip(second));
        assertEquals(0, sword.data[6]);
        assertEquals(second.getUid(), player.attrs[22]);
    }

    @Test
    public void previewShowsTheStatsWithTheItemThenPutsThingsBack() {
        int attack = player.attrs[6];
        Item sword = worn(5), other = worn(5), boots = worn(10);
        // previewStats returns the stats as if the item were worn (attrs[6] + 10) while the live
        // attrs, the worn uid in attrs[22] and both items' data[6] stay as they were.
        assertEquals(attack + 10, player.previewStats(sword)[6]);
        assertEquals(attack, player.attrs[6]);
        player.tryEquip(sword);
        assertEquals(other.getUid(), player.previewStats(other)[22]);
        assertEquals(sword.getUid(), player.attrs[22]);
        assertEquals(1, sword.data[6] - other.data[6]);
        // Previewing type 10 yields 2 in slot 21 and leaves that value in Hud.statDelta, while
        // attrs[21] stays 0.
        assertEquals(2, player.previewStats(boots)[21]);
        assertEquals(2, Hud.statDelta);
        assertEquals(0, player.attrs[21]);
    }

    @Test
    public void recalcStatsCountsEquipmentBonusesAndAchievements() throws Exception {
        // The unlocked flags sit in a private static array. Swapping in four false flags starts
        // the test with none unlocked, and the same swap at the end hides the achievement from
        // later tests.
        Field unlocked = Achievements.class.getDeclaredField("unlocked");
        unlocked.setAccessible(true);
        unlocked.set(null, new boolean[4]);
        player.recalcStats((byte) 0);
        int defence = player.attrs[7];
        player.tryEquip(worn(7));
        // The type 7 item together with statBonus[5] = 3 puts attrs[7] 11 above the base.
        player.statBonus[5] = 3;
        player.recalcStats((byte) 1);
        assertEquals(defence + 11, player.attrs[7]);
        // 200 in statBonus[4] unlocks the achievement during this recalc, but its extra 10 in
        // attrs[6] only appears on the following call.
        player.statBonus[4] = 200;
        player.recalcStats((byte) 1);
        int attack = player.attrs[6];
        assertTrue(hasNotice("达成成就:力大无穷"));
        player.recalcStats((byte) 1);
        assertEquals(attack + 10, player.attrs[6]);
        unlocked.set(null, new boolean[4]);
    }

    @Test
    public void aSummonedPetIsBusyEnteringThenFollowsThePlayer() {
        Pet pet = Pet.create(0);
        // The pet goes into Game.actors at the index in its props[1]. While it enters it is busy
        // and the player cannot attack; 40 ticks end that.
        assertTrue(player.setCompanion(pet));
        assertSame(pet, Game.actors[pet.props[1]]);
        assertTrue(pet.isBusy());
        assertFalse(player.canAttack());
        tick(40);
        assertFalse(pet.isBusy());
        assertTrue(player.canAttack());
        player.setPosition(400, 260);
        tick(80);
        assertTrue(Math.abs(pet.props[8] - 400) <= 40);
    }

    @Test
    public void aPetAddsItsCritRateWhileThePlayerIsAtHalfHp() {
        Minion foe = foe();
        // With foe attrs[7] 0, player attrs[6] 100 and pet attrs[27] 100, a hit at full attrs[2]
        // does under 200 damage, while one at half of attrs[3] does at least 200.
        foe.attrs[7] = 0;
        Pet pet = Pet.create(0);
        pet.attrs[27] = 100;
        player.setCompanion(pet);
        player.attrs[6] = 100;
        assertTrue(hit(foe) < 200);
        tick(20);
        player.attrs[2] = (short) (player.attrs[3] / 2);
        assertTrue(hit(foe) >= 200);
    }

    @Test
    public void gainsShowTheirNotices() {
        player.addHp(10);
        player.addMaxHp(10);
        player.addMaxMp(10, true);
        player.addExperience(5);
        player.addRage(5);
        assertTrue(hasNotice("生命+10") && hasNotice("生命上限+10") && hasNotice("法力上限+10"));
        assertTrue(hasNotice("经验+5") && hasNotice("怒气+5"));
    }

    @Test
    public void rageOver99OpensTheMenuExceptOnScreen8() {
        Game.screenState = 8;
        // On screen 8 even 100 rage leaves the screen alone; back on 4, one more point switches it
        // to 17.
        player.addRage(100);
        assertEquals(8, Game.screenState);
        Game.screenState = 4;
        player.addRage(1);
        assertEquals(17, Game.screenState);
    }

    @Test
    public void drainLifeTakesItsAmountAndKillsAtZero() {
        int hp = player.attrs[2];
        // Draining 1 lowers attrs[2] by one and leaves flag 16384 clear. Draining the rest reaches
        // 0, which sets props[3] to 33 and flag 16384.
        player.drainLife(1);
        assertEquals(hp - 1, player.attrs[2]);
        assertFalse(player.hasFlag(16384));
        player.drainLife(hp - 1);
        assertEquals(33, player.props[3]);
        assertTrue(player.hasFlag(16384));
    }
}
