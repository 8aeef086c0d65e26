/*
 * Holds one tank's health, mines, pods, ammo and fuel, and carries out its actions and the damage
 * it takes against the shared FAGameMap. After each change it calls NotifyWatchers with the
 * matching kProp constant. A new tank starts dead with no location, so it refuses every action
 * until ReviveAt places it on the map and Resupply refills it. DropPod and DropMine do not touch
 * the map: they only record the item in iDroppedItem, which a caller reads with Dropped and resets
 * with ClearDropped. Each damage path removes the tank from the map on the hit that takes health
 * to kHealthDead.
 */
package DraraVo.Engine;

/**
 * Model for a Tank.  Maintains and dispenses the Tank's inventory
 * of bombs and ammo and fuel and health.  Also provides convenience access
 * to the map for position information.
 *
 **/
public class FATankModel extends FAPropertyModel
{
        // Values for the iIntProp passed to NotifyWatchers
        public static final int     kPropAll        = 0;
        public static final int     kPropHealth     = 1;
        public static final int     kPropMines      = 2;
        public static final int     kPropPods       = 3;
        public static final int     kPropAmmo       = 4;
        public static final int     kPropFuel       = 5;
        public static final int     kPropLocation   = 6;

        // Health values
        public static final short   kHealthOk           = 3;
        /**
         * Health steps down one level per phaser or radiation hit. At kHealthCritical the tank is
         * crippled, and at kHealthDead it is off the map.
         */
        public static final short   kHealthDamaged      = 2;
        public static final short   kHealthCritical     = 1;
        public static final short   kHealthDead         = 0;

        /**
         * These defaults are also what Resupply restores, so changing them changes both the
         * starting load and the refill.
         */
        public static final short   kDefaultMines       = 20;
        public static final short   kDefaultPods        = 18;
        public static final short   kDefaultAmmo        = 30;
        /**
         * Each Move attempt with fuel left costs exactly one unit, even when the tank does not
         * actually move.
         */
        public static final int     kDefaultFuel        = 500;
        /**
         * Shoot advances the bullet at most this many squares from the tank.
         */
        public static final short   kMaxFiringRange     = 3;
        /**
         * MineEffect subtracts this amount, so a full-health tank (3) drops to critical (1), and a
         * damaged tank (2) dies.
         */
        public static final short   kMineDamage         = 2;

        protected FAGameMap         iMapModel;
        protected TFAItemRef        iMyId;

        protected short             iHealth;
        protected short             iMines;
        protected short             iPods;
        protected short             iAmmo;
        protected int               iFuel;
        protected TFACoord          iLocation;                          // Current location on the game map

        /**
         * Holds the item type requested by the last successful DropPod or DropMine until
         * ClearDropped resets it to kItemNone.
         */
        protected int               iDroppedItem;
        /**
         * SetMineTrigger sets this flag, and MineEffect clears it when it applies damage to a live
         * tank.
         */
        protected boolean           iMineTrigger;

        /**
         * Health starts at kHealthDead and iLocation stays null, so Dead() is true and every
         * action returns early until ReviveAt.
         */
        public FATankModel(FAGameMap aMapModel, TFAItemRef aId)
        {
                iMapModel       = aMapModel;
                iMyId           = aId;
                iHealth         = kHealthDead;
                iMines          = kDefaultMines;
                iPods           = kDefaultPods;
                iAmmo           = kDefaultAmmo;
                iFuel           = kDefaultFuel;
                iMineTrigger    = false;
                iDroppedItem    = TFAItemRef.kItemNone;
        }

        /**
         * Only the five counter properties are ints; kPropAll and kPropLocation fall to the
         * default branch and throw.
         */
        public int GetIntProp(int aPropId) throws FAException
        {
                switch (aPropId)
                {
                case kPropHealth        : return iHealth;
                case kPropMines         : return iMines;
                case kPropPods          : return iPods;
                case kPropAmmo          : return iAmmo;
                case kPropFuel          : return iFuel;
                default                 : throw new FAException("Bad get int property Id: " +
                                                                Integer.toString(aPropId));
                }
        }

        public TFACoord GetCoordProp(int aPropId) throws FAException
        {
                if (aPropId == kPropLocation) return iLocation;

                throw new FAException("Bad get Coord property Id: " + Integer.toString(aPropId));
        }

        /**
         * The tank is entitled to move.  It may or may not actually move,
         * based on the following conditions.  The gas tank must not be empty,
         * if the tank is crippled it has an 50/50 chance to actually move, the
         * target move location must not be occupied.  Returns True if the tank
         * should use up a turn, False otherwise.
         **/
        public boolean Move(int aDir)
        {
                if (Dead()) return false;

                // The method returns usedFuel, not whether the tank moved; result only decides
                // whether a location change is announced.
                boolean                 usedFuel        = true;
                boolean                 result          = true;

                if (iFuel > 0)
                {
                        // On a failed coin flip a crippled tank stays put, but fuel is still spent
                        // below and the turn counts as used.
                        if (Crippled() && (FALib.randBool() == false)) result = false;
                        else
                                result = iMapModel.MoveItem(iMyId, iLocation, aDir);

                        iFuel--;
                        NotifyWatchers(kPropFuel);
                }
                else
                {
                        System.out.println("No Fuel");
                        result          = false;
                        usedFuel        = false;
                }

                // Location watchers are notified only when MoveItem reported success. A blocked
                // move still used fuel and returns true.
                if (result) NotifyWatchers(kPropLocation);

                return usedFuel;
        }

        /**
         * Returns false without changing anything when the tank is dead or has no pods left;
         * DropMine follows the same pattern.
         */
        public boolean DropPod()
        {
                if (Dead()) return false;

                boolean         result  = true;

                if (iPods > 0)
                {
                        iDroppedItem = TFAItemRef.kItemPod;
                        iPods--;
                        NotifyWatchers(kPropPods);
                }
                else result = false;

                return result;
        }

        public boolean DropMine()
        {
                if (Dead()) return false;

                boolean result = true;

                if (iMines > 0)
                {
                        iDroppedItem = TFAItemRef.kItemMine;
                        iMines--;
                        NotifyWatchers(kPropMines);
                }
                else result = false;

                return result;
        }

        public boolean Shoot(int aDir)
        {
                if (Dead()) return false;
                if (iAmmo == 0) return false;

                // The bullet steps on a copy so that the tank's own iLocation is never moved.
                TFACoord        bulletPos       = new TFACoord(iLocation);
                boolean         hit             = false;
                short           moves           = kMaxFiringRange;

                // The loop tests each square with PhaserEffect(pos, true) and stops at the first
                // hit. At the map edge Move is refused and the position stays put, so that square
                // is tested again.
                for (; (moves > 0) && (hit == false); moves--)
                {
                        bulletPos.Move(aDir);
                        hit = iMapModel.PhaserEffect(bulletPos, true);
                }

                // On a miss, PhaserEffect is called once more with false on the last square the
                // bullet reached.
                if (hit == false) iMapModel.PhaserEffect(bulletPos, false);

                // A shot costs one round whether it hits or misses.
                iAmmo--;
                NotifyWatchers(kPropAmmo);

                return true;
        }

        public void Suicide()
        {
                if (Dead()) return;
                // A blast effect is queued at the tank's square before Kill removes the tank from
                // the map.
                FAPointEffect   effect  = new FAPointEffect(iMapModel.Engine(), iLocation, FAGameMap.kEffectBlast,
                                                            null);
                iMapModel.AddEffect(effect);
                Kill();
        }

        public void PhaserEffect()
        {
                if (Dead()) return;
                // Each phaser hit costs one health level; the hit that reaches zero also removes
                // the tank from the map.
                iHealth--;
                if (Dead()) iMapModel.RemoveItem(iMyId, iLocation);
                NotifyWatchers(kPropHealth);
        }

        /**
         * Returns true when the tank is dead afterwards, and also when it was already dead on
         * entry.
         */
        public boolean MineEffect()
        {
                boolean dead = Dead();
                if (!dead)
                {
                        iMineTrigger = false;
                        // Clamps at zero so that health never goes negative: with health 1, the
                        // mine leaves kHealthDead rather than -1.
                        if (iHealth >= kMineDamage) iHealth -= kMineDamage;
                        else iHealth = kHealthDead;
                        dead = Dead();
                        if (dead) iMapModel.RemoveItem(iMyId, iLocation);
                        NotifyWatchers(kPropHealth);
                }
                return dead;
        }

        public void RadiationEffect()
        {
                if (Dead()) return;
                iHealth--;
                if (Dead()) iMapModel.RemoveItem(iMyId, iLocation);
                NotifyWatchers(kPropHealth);

                // The radiation blast and its sound are added after the health change, even on the
                // hit that kills the tank.
                FAPointEffect effect = new FAPointEffect(iMapModel.Engine(), iLocation, FAGameMap.kEffectBlast,
                                                         null);
                effect.AddSound(MFAUICmdHandler.kSoundRadiationHit);
                iMapModel.AddEffect(effect);
        }

        public void Kill()
        {
                if (Dead()) return;
                iHealth = kHealthDead;
                iMapModel.RemoveItem(iMyId, iLocation);
                NotifyWatchers(kPropHealth);
        }

        public void ReviveAt(TFACoord aCoord)
        {
                // If the spot we're reviving on has another tank, kill em
                if (iMapModel.GetItem(aCoord).Contains(TFAItemRef.kItemTank))
                   iMapModel.Engine().Tank(iMapModel.GetItem(aCoord).Item()).Kill();

                // Kill any mines or pods that are there
                iMapModel.ClearItem(aCoord);
                // Stores its own copy, so later changes to the caller's coordinate do not move the
                // tank.
                iLocation = new TFACoord(aCoord);
                iMapModel.PlaceItem(iMyId, iLocation);
                // Resupply sets health back to kHealthOk, which is what makes Dead() false again.
                Resupply();
        }

        public void Resupply()
        {
                // Location is left unchanged; only the counters are refilled, and one kPropAll
                // notification covers all of them.
                iHealth  = kHealthOk;
                iMines   = kDefaultMines;
                iPods    = kDefaultPods;
                iAmmo    = kDefaultAmmo;
                iFuel    = kDefaultFuel;
                NotifyWatchers(kPropAll);
        }

        public boolean Dead()
        {
                if (iHealth == kHealthDead) return true;
                return false;
        }

        public void SetMineTrigger() {iMineTrigger = true;}
        public boolean GetMineTrigger() {return iMineTrigger;}
        public int Dropped() {return iDroppedItem;}
        public void ClearDropped() {iDroppedItem = TFAItemRef.kItemNone;}

        protected boolean Crippled()
        {
                // Only the exact critical level counts; damaged and ok tanks always move normally.
                if (iHealth == kHealthCritical) return true;
                return false;
        }
}
