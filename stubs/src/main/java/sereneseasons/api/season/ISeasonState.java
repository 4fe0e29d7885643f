// Stand-in of Serene Seasons (ISeasonState): plain replacement written from the mod's calls.
package sereneseasons.api.season;

public interface ISeasonState {
    Season.SubSeason getSubSeason();

    Season.TropicalSeason getTropicalSeason();
}
