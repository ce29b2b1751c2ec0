// Stand-in for the app's backend (the real Hydrus API server can't be had here): the areas and the
// users' delivery addresses of backend.BackendServer, areas seeded from backend/seed-areas.json.
package backend;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provinces → cities → districts, and every user's addresses. Not thread-safe: BackendServer holds
 * its state lock while it handles a request.
 */
final class AddressBook {

    /** A province (with cities), a city (with districts) or a district. */
    static final class Area {
        long id;
        String name;
        List<Area> cities = new ArrayList<>();
        List<Area> districts = new ArrayList<>();
    }

    static final class Address {
        long id;
        long userId;
        String name;
        String telephone;
        String zipCode;
        String address;
        boolean isDefault;
        Area province;
        Area city;
        Area district;
    }

    /** Shape of seed-areas.json: {"provinces": [Area with cities with districts...]}. */
    private static final class Seed {
        List<Area> provinces = new ArrayList<>();
    }

    private final List<Area> provinces = new ArrayList<>();
    private final Map<Long, Area> provinceById = new HashMap<>();
    private final Map<Long, Area> cityById = new HashMap<>();
    private final Map<Long, Area> districtById = new HashMap<>();
    /** The parent of every city and district. */
    private final Map<Area, Area> parent = new HashMap<>();
    /** In creation order. */
    private final List<Address> addresses = new ArrayList<>();
    private long nextAddressId = 1;

    static AddressBook seeded(String resource) {
        InputStream in = AddressBook.class.getResourceAsStream("/" + resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        Seed seed;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        AddressBook book = new AddressBook();
        for (Area province : seed.provinces) {
            book.provinces.add(province);
            book.provinceById.put(province.id, province);
            for (Area city : province.cities) {
                book.cityById.put(city.id, city);
                book.parent.put(city, province);
                for (Area district : city.districts) {
                    book.districtById.put(district.id, district);
                    book.parent.put(district, city);
                }
            }
        }
        return book;
    }

    List<Area> provinces() {
        return provinces;
    }

    /** The province, city or district with this id, or null. */
    Area province(long id) {
        return provinceById.get(id);
    }

    Area city(long id) {
        return cityById.get(id);
    }

    Area district(long id) {
        return districtById.get(id);
    }

    /** The user's addresses: the default one first, then in creation order. */
    List<Address> addressesOf(long userId) {
        List<Address> list = new ArrayList<>();
        for (Address address : addresses) {
            if (address.userId == userId) {
                list.add(address.isDefault ? 0 : list.size(), address);
            }
        }
        return list;
    }

    /** The user's address with this id, or null (also for another user's address). */
    Address address(long userId, long id) {
        for (Address address : addresses) {
            if (address.id == id && address.userId == userId) {
                return address;
            }
        }
        return null;
    }

    Address add(long userId) {
        Address address = new Address();
        address.id = nextAddressId++;
        address.userId = userId;
        addresses.add(address);
        return address;
    }

    void remove(Address address) {
        addresses.remove(address);
    }

    /** Puts the address in the district (and its city and province). */
    void locate(Address address, Area district) {
        address.district = district;
        address.city = parent.get(district);
        address.province = parent.get(address.city);
    }

    /** Sets the default flag; a default address clears the flag of the user's other addresses. */
    void setDefault(Address address, boolean isDefault) {
        if (isDefault) {
            for (Address other : addresses) {
                if (other.userId == address.userId) {
                    other.isDefault = false;
                }
            }
        }
        address.isDefault = isDefault;
    }
}
