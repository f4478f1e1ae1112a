package dev.belravia.client;

import static dev.belravia.client.ScreenJobsTest.button;
import static dev.belravia.client.ScreenJobsTest.field;
import static dev.belravia.client.ScreenJobsTest.host;
import static dev.belravia.client.ScreenJobsTest.local;
import static dev.belravia.client.ScreenJobsTest.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belravia.core.ArmorRangeLayout;
import dev.belravia.core.ArmorRangeWeapons;
import dev.belravia.core.ArmorRangeWeapons.Category;
import dev.belravia.core.Region;

import java.util.List;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** With TACZ loaded the armor range imports the gun pack's guns. */
@Tag("tacz")
class TaczRangeJobTest {
    // --- 5. the armor range lists TACZ guns ---

    @Test
    void thePacksGunsFollowThePresetsWithTheirBulletFiguresAndOneFiresAtTheMannequin() {
        local();
        tap(ClientSetup.INSPECT);
        button("Armor");
        ArmorScreen range = (ArmorScreen) host.minecraft.screen;
        List<ArmorRangeWeapons.Weapon> all = RangeWeaponCatalog.all();
        assertEquals(ArmorRangeWeapons.ALL, all.subList(0, ArmorRangeWeapons.ALL.size()));
        List<ArmorRangeWeapons.Weapon> pack = all.subList(ArmorRangeWeapons.ALL.size(), all.size());
        // damage 9 with armor ignore 0.5: power 9 x 1.25, dose 9 x the default trauma 2 x gun impact 1.5
        assertEquals(List.of("[Pack] tacz:ak47", "[Pack] tacz:m700"), pack.stream().map(ArmorRangeWeapons.Weapon::label).toList());
        ArmorRangeWeapons.Weapon ak = pack.getFirst();
        assertEquals(List.of(Category.RIFLE, 11.25f, 27f), List.of(ak.category(), ak.power(), ak.dose()));
        assertEquals(Category.PRECISION, pack.get(1).category());
        assertEquals("Installed gun icon: tacz:ak47", ArmorRangeModelRenderer.description(ak));

        button("Gun:");
        ArmorRangeLayout l = ArmorRangeLayout.of(range.width, range.height);
        // the category filter goes pistols, SMGs, rifles; the pack's rifle is the last row, after the header and the
        // three rifle presets, shown at the bottom once the list is scrolled down
        for (int i = 0; i < 3; i++) host.click(l.weaponsX() + 60, l.mainY() + 30);
        for (int i = 0; i < 3; i++) host.scroll(l.weaponsX() + 60, l.mainY() + 60, -1);
        host.click(l.weaponsX() + 60, l.mainY() + 44 + (4 - (int) field(range, "weaponScroll")) * 28 + 14);
        assertEquals(ak, range.currentWeapon());
        host.click(l.diagramX() + (Region.CHEST.x + 13) * l.scale(), l.diagramY() + (Region.CHEST.y + 8) * l.scale());
        java.util.Deque<String> history = field(range, "history");
        assertTrue(history.getFirst().startsWith("[Pack] tacz:ak47 / "), history.getFirst());
    }
}
