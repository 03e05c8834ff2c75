/*
 * Builds requests to a remote service that handles recipes, products, carts, orders and user
 * accounts, and returns each reply as a JSONObject. Nearly every method creates a new JSONParser,
 * fills a list of name/value pairs that starts with the secure_field/secure_value pair and
 * includes a "service" pair naming the server operation, adds its own arguments, and POSTs the
 * list to one PHP script under service_url. The credential fields are only ever read, and
 * service_url is static, so every instance posts to the same base. getParseJsonWCF is the one
 * exception: it opens its own GET connection and turns the "result" array of the reply into
 * SuggestGetSet objects.
 */
package com.teltera.netUtils;

import android.util.Pair;

import com.teltera.object.SuggestGetSet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-call state: each method builds its own parser and parameter list, so calls do not
 * depend on each other through this object.
 */
public class UserFunction 
{
	/**
	 * Each method appends a script name to this base, for example service_url +
	 * "service_cart.php". It is public, static and not final, so reassigning it from anywhere
	 * changes the endpoint for every instance and every later call.
	 */
	public static String service_url="https://shop.example/service/";

	/**
	 * Name of the credential parameter that each POST sends first. getParseJsonWCF does not read
	 * this field; it writes the same name into its query string, so a change here must be repeated
	 * there.
	 */
	private String secure_field="r_p";
	/**
	 * Value paired with secure_field in each POST. getParseJsonWCF spells out the same literal in
	 * its URL instead of reading this field, so the two must be kept in step by hand.
	 */
	private String secure_value="YOUR_SECURE_VALUE";

	/**
	 * Nothing to set up: all state comes from the field initializers.
	 */
	public UserFunction()
	{

	}

	



	/**
	 * Sends only the credential and the service name, with no user id.
	 */
	public JSONObject getCountry()
	{

		// A new parser is made on every call, and no parser is shared between methods.
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		// The credential pair is added first here and in each other POST method.
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_country"));

		// Whatever makeHttpRequest returns is handed straight to the caller; this class never
		// inspects a reply.
		return jParser.makeHttpRequest(service_url+"service_general.php",
				"POST", params);
	}

	/**
	 * Posts to the same script as getCountry, adding a fixed p_required of "1" and the caller's
	 * uid.
	 */
	public JSONObject getCategory(String uid)
    {
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "get_category"));
        params.add(new Pair<>("p_required","1"));
        params.add(new Pair<>("uid",uid));
        return jParser.makeHttpRequest(service_url+"service_general.php",
                "POST", params);
    }



	/**
	 * Sends r_required "0"; getRecipe sends the same service name with "1", and that flag is the
	 * only difference between the two requests.
	 */
	public JSONObject getRecipeCategory(String uid)
	{

		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_recipe_category"));
		params.add(new Pair<>("r_required","0"));
        params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url+"service_recipe.php",
				"POST", params);
	}

	/**
	 * Uses the service name "get_recipe_category", the same as getRecipeCategory, with r_required
	 * set to "1".
	 */
	public JSONObject getRecipe(String uid)
    {
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "get_recipe_category"));
        params.add(new Pair<>("r_required","1"));
        params.add(new Pair<>("uid",uid));
        return jParser.makeHttpRequest(service_url+"service_recipe.php",
                "POST", params);
    }

    /**
     * Differs from getRecipe only in its service name, "get_user_recipe_category"; the r_required
     * flag and the uid are sent the same way.
     */
    public JSONObject getMyRecipe(String uid)
    {
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "get_user_recipe_category"));
        params.add(new Pair<>("r_required","1"));
        params.add(new Pair<>("uid",uid));
        return jParser.makeHttpRequest(service_url+"service_recipe.php",
                "POST", params);
    }


	/**
	 * Each argument goes under a u_-prefixed key in the order listed. The caller's type goes under
	 * u_type, and a separate key "type" always carries "android".
	 */
	public JSONObject RegisterUser(
			String username , String email, String password , String phone,
			String type , String imei , String gcmid, String locality)
	{
		JSONParser jParser = new JSONParser();

		List<Pair<String, String>> params = new ArrayList<>();

		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "register_user"));
		params.add(new Pair<>("u_name",username));
		params.add(new Pair<>("u_email",email));
		params.add(new Pair<>("u_password",password));
		params.add(new Pair<>("u_phone",phone));
		params.add(new Pair<>("u_type",type));
		params.add(new Pair<>("u_imei",imei));
		params.add(new Pair<>("u_gcmid",gcmid));
		params.add(new Pair<>("u_locality",locality));
		params.add(new Pair<>("type", "android"));
		return jParser.makeHttpRequest(service_url+"service_register.php",
				"POST", params);
	}
	/**
	 * Uses the same u_email and u_password keys as RegisterUser and the same fixed type "android".
	 */
	public JSONObject LoginUser(String email, String password)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "login_user"));
		params.add(new Pair<>("u_email",email));
		params.add(new Pair<>("u_password",password));
		params.add(new Pair<>("type", "android"));
		return jParser.makeHttpRequest(service_url+"service_login.php",
				"POST", params);
	}



	/**
	 * Looked up by rid alone; no user id is sent.
	 */
	public JSONObject getRecipeRate(String rid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_recipe_rate"));
		params.add(new Pair<>("rid",rid));
		return jParser.makeHttpRequest(service_url+"service_rate.php",
				"POST", params);
	}
	/**
	 * rate and review are forwarded as given, with no range or empty check in this class, so any
	 * limits are applied by the server.
	 */
	public JSONObject addRecipeRate(String rid,String uid,String rate,String review)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "add_recipe_rate_review"));
		params.add(new Pair<>("rid",rid));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("rate",rate));
		params.add(new Pair<>("review",review));
		return jParser.makeHttpRequest(service_url+"service_rate.php",
				"POST", params);
	}
	/**
	 * fflag is forwarded unchanged, so whether the call sets or clears the favourite depends on
	 * the value the caller passes. Posts to the same script as productFavourite; only the service
	 * name and rid versus pid differ.
	 */
	public JSONObject recipeFavourite(String rid,String uid,String fflag)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "recipe_favorite"));
		params.add(new Pair<>("rid",rid));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("fflag",fflag));
		return jParser.makeHttpRequest(service_url+"service_like.php",
				"POST", params);
	}


	/**
	 * Mirrors recipeFavourite but uses the service name "product_favorite" and a pid.
	 */
	public JSONObject productFavourite(String pid,String uid,String fflag)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "product_favorite"));
		params.add(new Pair<>("pid",pid));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("fflag",fflag));
		return jParser.makeHttpRequest(service_url+"service_like.php",
				"POST", params);
	}


	/**
	 * Product version of getRecipeRate, keyed by pid, on the same service_rate.php script.
	 */
	public JSONObject getProductRate(String pid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_product_rate"));
		params.add(new Pair<>("pid",pid));
		return jParser.makeHttpRequest(service_url+"service_rate.php",
				"POST", params);
	}
	/**
	 * Product version of addRecipeRate: it takes the same uid, rate and review arguments but keys
	 * the request by pid.
	 */
	public JSONObject addProductRate(String pid,String uid,String rate,String review)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "add_product_rate_review"));
		params.add(new Pair<>("pid",pid));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("rate",rate));
		params.add(new Pair<>("review",review));
		return jParser.makeHttpRequest(service_url+"service_rate.php",
				"POST", params);
	}
	/**
	 * Sends only the caller's uid, with no filter or paging argument.
	 */
	public JSONObject getProduct(String uid)
    {
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "get_product"));
        params.add(new Pair<>("uid",uid));
        return jParser.makeHttpRequest(service_url+"service_general.php",
                "POST", params);
    }

	/**
	 * Same shape as getProduct, with the service name "get_contest".
	 */
	public JSONObject getContest(String uid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_contest"));
		params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url+"service_general.php",
				"POST", params);
	}

	/**
	 * Goes to service_recipe.php rather than service_general.php, unlike getProduct and
	 * getContest.
	 */
	public JSONObject getPopularRecipe(String uid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_popular_recipe"));
		params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url+"service_recipe.php",
				"POST", params);
	}
	/**
	 * Same request as AddRecipe plus recipe_img as the last pair. Both send the service name
	 * "add_recipe", so the server tells them apart only by whether recipe_img is present.
	 */
	public JSONObject Add_Recipe(String uid, String name,String type,String difficulty,String preparation_time
	,String cooking_time,String material,String step,String recipe_img)
    {
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "add_recipe"));
        params.add(new Pair<>("uid",uid));
        params.add(new Pair<>("name",name));
        params.add(new Pair<>("type",type));
		params.add(new Pair<>("difficulty",difficulty));
        params.add(new Pair<>("preparation_time",preparation_time));
        params.add(new Pair<>("cooking_time",cooking_time));
        params.add(new Pair<>("material",material));
        params.add(new Pair<>("step",step));
        params.add(new Pair<>("recipe_img",recipe_img));
        return jParser.makeHttpRequest(service_url+"service_recipe.php","POST", params);
    }

    /**
     * Leaves out the recipe_img key entirely rather than sending it empty.
     */
    public JSONObject AddRecipe(String uid, String name,String type,String difficulty,String preparation_time
            ,String cooking_time,String material,String step)
    {
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "add_recipe"));
        params.add(new Pair<>("uid",uid));
        params.add(new Pair<>("name",name));
        params.add(new Pair<>("type",type));
        params.add(new Pair<>("difficulty",difficulty));
        params.add(new Pair<>("preparation_time",preparation_time));
        params.add(new Pair<>("cooking_time",cooking_time));
        params.add(new Pair<>("material",material));
        params.add(new Pair<>("step",step));

        return jParser.makeHttpRequest(service_url+"service_recipe.php","POST", params);
    }
    /**
     * Sends the same recipe fields as AddRecipe plus rid, under the service name "update_recipe".
     * No image key is sent.
     */
    public JSONObject UpdateRecipe(String rid,String uid, String name,String type,String difficulty,String preparation_time
            ,String cooking_time,String material,String step)
    {
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "update_recipe"));
        params.add(new Pair<>("uid",uid));
        params.add(new Pair<>("rid",rid));
        params.add(new Pair<>("name",name));
        params.add(new Pair<>("type",type));
        params.add(new Pair<>("difficulty",difficulty));
        params.add(new Pair<>("preparation_time",preparation_time));
        params.add(new Pair<>("cooking_time",cooking_time));
        params.add(new Pair<>("material",material));
        params.add(new Pair<>("step",step));
        return jParser.makeHttpRequest(service_url+"service_recipe.php","POST", params);
    }
    /**
     * Only rid is sent; no uid accompanies the delete.
     */
    public JSONObject DeleteRecipe(String rid)
    {
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "delete_recipe"));
        params.add(new Pair<>("rid",rid));
        return jParser.makeHttpRequest(service_url+"service_recipe.php","POST", params);
    }


	/**
	 * Sends an image for an existing rid under the service name "add_recipe_alt", apart from the
	 * other recipe fields.
	 */
	public JSONObject UploadImage(String rid,String recipe_img)
	{
        JSONParser jParser = new JSONParser();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(secure_field, secure_value));
        params.add(new Pair<>("service", "add_recipe_alt"));
        params.add(new Pair<>("rid",rid));
        params.add(new Pair<>("recipe_img",recipe_img));
        return jParser.makeHttpRequest(service_url+"service_recipe.php","POST", params);
	}

	/**
	 * The argument order (pid, qty, uid, priceid) differs from the order the pairs are added (pid,
	 * uid, qty, priceid). Callers must pass the arguments by the declared signature.
	 */
	public JSONObject addToCart(String pid,String qty,String uid,String priceid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "add_item_to_cart"));
		params.add(new Pair<>("pid",pid));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("qty",qty));
		params.add(new Pair<>("priceid",priceid));
		return jParser.makeHttpRequest(service_url+"service_cart.php",
				"POST", params);
	}

	/**
	 * Fetches the cart for a uid only; no cart id is needed.
	 */
	public JSONObject getCart(String uid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_cart_items"));
		params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url+"service_cart.php",
				"POST", params);
	}

	/**
	 * The item is named by cid together with the uid.
	 */
	public JSONObject removeCartItem(String uid,String cid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "remove_cart_item"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		return jParser.makeHttpRequest(service_url+"service_cart.php",
				"POST", params);
	}
	/**
	 * qty is forwarded as a string; zero or negative values are not checked in this class.
	 */
	public JSONObject updateQty(String uid,String cid, String qty)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "update_cart_item"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		params.add(new Pair<>("qty",qty));
		return jParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}
	/**
	 * limit is added before the service pair and is forwarded unchanged as a string.
	 */
	public JSONObject getBanner(String limit,String uid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("limit", limit));
		params.add(new Pair<>("service", "get_banner"));
		params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url+"service_general.php", "POST", params);
	}

	/**
	 * Recipe favourites come from service_recipe.php, while getFavoriteProduct uses
	 * service_general.php.
	 */
	public JSONObject getFavoriteRecipe(String uid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_favorite_recipe"));
		params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url+"service_recipe.php", "POST", params);
	}
	/**
	 * Product favourites come from service_general.php, not the recipe script.
	 */
	public JSONObject getFavoriteProduct(String uid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_favorite_product"));
		params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url+"service_general.php", "POST", params);
	}
	/**
	 * Order history is served by the cart script and is keyed by uid only.
	 */
	public JSONObject getOrderHistory(String uid) 
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_order_history"));
		params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}

	/**
	 * Fetches a single cart entry by cid, with the uid sent alongside it.
	 */
	public JSONObject getCartFromID(String uid,String cid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_cart_item_from_cart_id"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		return jParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}
	/**
	 * Sends the delivery details under the same u_ keys as updateprofile, plus cid and aid.
	 * Nothing in this class makes callers run it before place_order_part_2.
	 */
	public JSONObject place_order_part_1(String uid,String cid,String name,String email,String phone,
										 String pin,String address,String locality,String city,
										 String state,String country,String aid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "place_order_part_1"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		params.add(new Pair<>("u_name",name));
		params.add(new Pair<>("u_email",email) );
		params.add(new Pair<>("u_phone",phone));
		params.add(new Pair<>("u_pin",pin));
		params.add(new Pair<>("u_address",address));
		params.add(new Pair<>("u_locality",locality));
		params.add(new Pair<>("u_city",city));
		params.add(new Pair<>("u_state",state));
		params.add(new Pair<>("u_country",country));
		params.add(new Pair<>("aid",aid));

		return jParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}


	/**
	 * Sends only uid and cid; the address and contact fields travel in place_order_part_1.
	 */
	public JSONObject place_order_part_2(String uid,String cid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "place_order_part_2"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		
		return jParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}

	/**
	 * Uses the same u_ keys as place_order_part_1, minus cid and aid, but posts to
	 * service_user_profile.php.
	 */
	public JSONObject updateprofile(String uid, String name, String email, String phone, String pin,
									String address, String locality, String city, String state, String country)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "change_user_profile"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("u_name",name));
		params.add(new Pair<>("u_email",email) );
		params.add(new Pair<>("u_phone",phone));
		params.add(new Pair<>("u_pin",pin));
		params.add(new Pair<>("u_address",address));
		params.add(new Pair<>("u_locality",locality));
		params.add(new Pair<>("u_city",city));
		params.add(new Pair<>("u_state",state));
		params.add(new Pair<>("u_country",country));

		return jParser.makeHttpRequest(service_url+"service_user_profile.php", "POST", params);
	}

	/**
	 * Sends the address under the key "email", not the "u_email" key used by LoginUser and
	 * RegisterUser.
	 */
	public JSONObject findAccount(String email)
	{
		JSONParser jsonParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "forget_password") );
		params.add(new Pair<>("email", email) );
		return jsonParser.makeHttpRequest(service_url+"service_user_profile.php", "POST", params);
	}

	/**
	 * Sends the caller's code together with the same "email" key as findAccount.
	 */
	public JSONObject checkSecurity(String email, String code)
	{
		JSONParser jsonParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "check_security") );
		params.add(new Pair<>("email", email) );
		params.add(new Pair<>("code", code) );
		return jsonParser.makeHttpRequest(service_url+"service_user_profile.php", "POST", params);
	}

	/**
	 * Keyed by email, with the new value under "password"; changePassword instead identifies the
	 * user by uid and sends both the old and the new value.
	 */
	public JSONObject changeForgetPassword(String email,String newPassword)
	{
		JSONParser jsonParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "change_forget_password") );
		params.add(new Pair<>("email", email) );
		params.add(new Pair<>("password", newPassword) );
		return jsonParser.makeHttpRequest(service_url+"service_user_profile.php", "POST", params);
	}
	/**
	 * The new password is added before the old one; the server reads them by key, as new_password
	 * and old_password.
	 */
	public JSONObject changePassword(String uid,String oldPassword,String newPassword)
	{
		JSONParser jsonParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "change_password") );
		params.add(new Pair<>("uid", uid) );
		params.add(new Pair<>("new_password", newPassword));
		params.add(new Pair<>("old_password", oldPassword));
		return jsonParser.makeHttpRequest(service_url+"service_user_profile.php", "POST", params);
	}
	/**
	 * The parameter resion is sent under the key "reason".
	 */
	public JSONObject Cancleorder(String uid,String cid,String resion)
	{
		JSONParser jsonParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "cancel_order") );
		params.add(new Pair<>("uid", uid));
		params.add(new Pair<>("cid", cid) );
		params.add(new Pair<>("reason", resion) );
		return jsonParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}
	

	/**
	 * Same as Cancleorder plus ciid, under the service name "cancel_single_item".
	 */
	public JSONObject CancleSingleorder(String uid,String cid,String ciid,String resion)
	{
		JSONParser jsonParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "cancel_single_item") );
		params.add(new Pair<>("uid", uid));
		params.add(new Pair<>("cid", cid));
		params.add(new Pair<>("ciid",ciid));
		params.add(new Pair<>("reason", resion) );
		return jsonParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}


	/**
	 * mobile is sent under u_phone, the key used elsewhere for the phone number, with otp and cid
	 * alongside it.
	 */
	public JSONObject Verifycartcode(String uid,String mobile,String otp,String cid)
	{
		JSONParser jsonParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "check_cart_otp") );
		params.add(new Pair<>("uid", uid));
		params.add(new Pair<>("u_phone", mobile));
		params.add(new Pair<>("otp",otp));
		params.add(new Pair<>("cid",cid));
		return jsonParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}


	/**
	 * Sends uid and u_phone without a cid, unlike Verifycartcode.
	 */
	public JSONObject Resandcartotp(String uid,String mobile)
	{
		JSONParser jsonParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "resend_cart_otp") );
		params.add(new Pair<>("uid", uid));
		params.add(new Pair<>("u_phone", mobile));
		return jsonParser.makeHttpRequest(service_url+"service_cart.php", "POST", params);
	}

	/**
	 * Fetches pincode suggestions with a GET and returns one SuggestGetSet per element of the
	 * "result" array. It never returns null: on any failure it returns whatever entries were added
	 * before the error, which may be none.
	 */
	public ArrayList<SuggestGetSet> getParseJsonWCF(String sName) {
		ArrayList<SuggestGetSet> ListData = new ArrayList<>();
		try {
			/******** Building a String from Json Format ********/
			StringBuilder sb = new StringBuilder();

			// The text is encoded as UTF-8 form data, so a space becomes "+". For example, "560
			// 001" is sent as pincode=560+001.
			sName = URLEncoder.encode(sName, "UTF-8");


			/************* Make GET Call To Web Server ***********/
			BufferedReader reader = null;

			// The credential and service name travel in the query string here rather than through
			// secure_field and secure_value.
			URL js = new URL(service_url+"service_general.php?r_p=YOUR_SECURE_VALUE&service=get_pincode_suggest&pincode="+sName);

			// Defined URLConnection class.
			URLConnection jc = js.openConnection();

			// Get the server response
			reader = new BufferedReader(new InputStreamReader(jc.getInputStream()));

			// Read the first line of the server response into the String Builder
			String line = reader.readLine();
			// Only the first line of the reply is read, so the JSON must arrive on one line. If
			// the stream is empty, readLine gives null and the builder appends the text "null",
			// which the JSONObject constructor rejects, so the catch returns an empty list.
			sb.append(line);
			reader.close();


			/****************** Returned Json object . **********/
			String JsonResponse = sb.toString();

			/****************** Creating Json Object from response String ********/
			JSONObject jsonResponse = new JSONObject(JsonResponse);

			/****** Creating Json Array from Json object  ******/
			JSONArray jarray = jsonResponse.getJSONArray("result");

			/********* Add data to list from json object **********/
			for (int i = 0; i < jarray.length(); i++) {
				// Each of the six keys is read with getString, which throws when a key is missing.
				// That stops the loop, and entries already added stay in the list.
				JSONObject r = jarray.getJSONObject(i);


				// Arguments are passed in the order id, pincode, area, city, state, country, which
				// must match the SuggestGetSet constructor.
				ListData.add(new SuggestGetSet(r.getString("id"),r.getString("pincode")
						,r.getString("area"),r.getString("city"),r.getString("state"),r.getString("country")));

			}
		} catch (Exception e) {
			// Every exception from encoding, I/O or parsing ends here, so a caller cannot tell a
			// failed request from a pincode with no matches.
			e.printStackTrace();
		}

		// Returns the same list instance that was filled above.
		return ListData;
	}


	/**
	 * The parameter coupan_code is sent under the key "coupon_code".
	 */
	public JSONObject applyCoupan(String uid,String cid,String coupan_code) {
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "apply_coupon"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		params.add(new Pair<>("coupon_code",coupan_code));
		return jParser.makeHttpRequest(service_url + "service_cart.php", "POST", params);
	}


	/**
	 * Takes the same three fields as applyCoupan; only the service name "clear_coupon" differs.
	 */
	public JSONObject clearCoupan(String uid, String cid, String coupan_code)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "clear_coupon"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		params.add(new Pair<>("coupon_code",coupan_code));
		return jParser.makeHttpRequest(service_url + "service_cart.php", "POST", params);
	}

	/**
	 * The pincode argument is sent under the key "zip", with the service name
	 * "update_delivery_pincode".
	 */
	public JSONObject CheckDeliveryPincode(String uid, String cid, String pincode) {
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "update_delivery_pincode"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		params.add(new Pair<>("zip",pincode));
		return jParser.makeHttpRequest(service_url + "service_cart.php", "POST", params);
	}


	/**
	 * Fetches the saved delivery address by uid alone.
	 */
	public JSONObject GetDeliveryAddress(String uid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "get_delivery_address"));
		params.add(new Pair<>("uid",uid));
		return jParser.makeHttpRequest(service_url + "service_cart.php", "POST", params);
	}


	/**
	 * Sends uid and cid under the service name "skip_cart_verification", with no OTP or phone
	 * number.
	 */
	public JSONObject SkipCartAddress(String uid, String cid)
	{
		JSONParser jParser = new JSONParser();
		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<>(secure_field, secure_value));
		params.add(new Pair<>("service", "skip_cart_verification"));
		params.add(new Pair<>("uid",uid));
		params.add(new Pair<>("cid",cid));
		return jParser.makeHttpRequest(service_url + "service_cart.php", "POST", params);

	}

}
