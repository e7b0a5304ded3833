/*
 * Drives the main screen's bottom radio-group navigation, showing one fragment at a time in the
 * main_content container. Each tab's fragment is created and added on first selection, then reused
 * through hide and show. The cart tab opens ShoppingCartActivity instead, and the cart and mine
 * tabs require login. The static curCheck remembers the last fragment tab shown, so onBackPressed
 * and onResume can restore it. On the home tab, two back presses within 1.5 seconds exit the app.
 */
package jy.telvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.fragment.HomeFragment;
import jy.telvaro.fragment.HomeTypeFragment;
import jy.telvaro.fragment.MineFragment;

/**
 * 用于处理各个Fragment之间的切换 也就是说,对fragment进行遥控.并处理了返回键.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
       {

    /**
     * Each fragment field stays null until its tab is first selected, then keeps the same instance
     * for later show and hide calls.
     */
    HomeFragment homeFragment;//首页
    HomeTypeFragment typeFragment;//类型
    MineFragment mineFragment;//我的
    /**
     * Time of the last back press on the home tab. It starts at 0, so the first press always shows
     * the toast.
     */
    long time = 0L;

    /** 0 未选中状态 */
    public static int curCheck = 0;

    RadioGroup bottmRg;
    RadioButton rb;

    /** hide all fragments in this activity */
    private void hideFragment(FragmentTransaction ft) {
        // The mine fragment's refresh is cancelled before hiding it, so it does not keep
        // refreshing while off screen.
        if (mineFragment != null) {
            mineFragment.cancelRefresh();
            ft.hide(mineFragment);
        }
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (typeFragment != null) {
            ft.hide(typeFragment);
        }
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void createViews() {
        // 底部导航按钮
        bottmRg = getViewById(bottmRg, R.id.home_bottom_rg);
        // The listener is set before the check below so that checking home runs onCheckedChanged
        // and adds the home fragment. Done the other way round, the first screen would stay empty.
        bottmRg.setOnCheckedChangeListener(this);
        bottmRg.check(R.id.main_home_rb);
    }

    /** 重写手机返回键功能 */
    @Override
    public void onBackPressed() {
        if (curCheck == R.id.main_home_rb) {
            // 1.5秒内连按两次返回键退出
            if (1500L > (System.currentTimeMillis() - time)) {
                ActivityStack.getInstance().finishAll();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Toast.makeText(this, getString(R.string.back_exit), Toast.LENGTH_SHORT).show();
                time = System.currentTimeMillis();
            }
        } else {
            // Back on any other tab switches to home rather than leaving. setChecked fires
            // onCheckedChanged, which shows the home fragment.
            getViewById(rb, R.id.main_home_rb).setChecked(true);// 点击了首页,将会调用该函数进行遥控fragment
            curCheck = R.id.main_home_rb;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	TelvaRo.logDebug("onCheckedChanged");
        FragmentTransaction ft = fm.beginTransaction();
        // Every fragment is hidden first, so only the chosen one is visible once the transaction
        // commits.
        hideFragment(ft);
        switch (checkedId) {
            case R.id.main_home_rb:
                curCheck = checkedId;
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.main_content, homeFragment, "home_fragment");
                } else {
                    ft.show(homeFragment);
                }
                break;
            case R.id.main_type_rb:
                curCheck = checkedId;
                if (typeFragment == null) {
                    typeFragment = new HomeTypeFragment();
                    Bundle typeBundle = new Bundle();
                    typeBundle.putBoolean("is_jump", true);
                    typeBundle.putSerializable("type", ProductListActivity.TYPE.HOME_TYPE);
                    typeFragment.setArguments(typeBundle);
                    ft.add(R.id.main_content, typeFragment, "type_fragment");
                } else {
                    ft.show(typeFragment);
                }
                break;
            case R.id.main_car_rb:
                // 未登录时不提交事务
                if (!TelvaRo.checkLogin()) {
                    // Returning before commit drops this transaction and its hides, so the
                    // previously shown fragment stays visible.
                    return;
                }
                // The cart case leaves curCheck unchanged, so onResume re-checks the previous tab
                // on return. The hide transaction is still committed at the end.
                Intent intentCar = new Intent(MainActivity.this,
                        ShoppingCartActivity.class);
                startActivity(intentCar);
                break;
            case R.id.main_mine_rb:
                if (!TelvaRo.checkLogin()) {
                    return;
                }
                curCheck = checkedId;
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.main_content, mineFragment, "mine_fragment");
                } else {
                    ft.show(mineFragment);
                }
                break;
            default:
                break;
        }
        ft.commit();
    }

       @Override
       protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           TelvaRo.logDebug("onCreate");
       }

       @Override
       protected void onDestroy() {
           super.onDestroy();
           TelvaRo.logDebug("onDestroy");
       }

    @Override
    protected void onResume() {
    	TelvaRo.logDebug("onResume");
        super.onResume();
        // On resume the stored tab is re-checked so its fragment shows again. When logged out, a
        // stored mine tab falls back to home because mine needs login.
        if(TelvaRo.userData != null) {//处于登录状态
        	if(curCheck != 0) {
        		getViewById(rb, curCheck).setChecked(true);
        	}else {
        		getViewById(rb, R.id.main_home_rb).setChecked(true);
        	}
        }else {//处于未登录状态
        	if(curCheck == 0 || curCheck == R.id.main_mine_rb) {
        		getViewById(rb, R.id.main_home_rb).setChecked(true);
        	}else {
				getViewById(rb, curCheck).setChecked(true);
			}
        }
	}
}
