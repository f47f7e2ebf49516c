/*
 * Runs the equalizer dialogs that save the current effect as a named preset, choose a reverb, and
 * rename or delete a stored preset. Each dialog reads live state from the VolumeController
 * singleton and writes changes through EffectDao. It then pushes the result back into
 * VolumeController before notifying the optional PresetListener. A new name is set on the Effect
 * object first and restored if the DAO call returns false, so a rejected name does not stay on the
 * object. Deleting or renaming also notifies PresetsChangedListener when one is present.
 */
package app.equalizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.equalizer.Effect;

import app.db.EffectDao;
import app.music.DialogFactory;
import cache.AlertDialog;
import cache.AlertDialogWrapper;
import cache.ListDialog;
import skin.ThemeManager;
import app.theme.TagViewStyler;
import util.EditTextLimiter;
import util.KeyboardUtils;
import util.ObjectUtils;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 效果预设控制器，负责处理预设和混响效果相关的UI交互
 */
public class EffectPresetController {
    /**
     * Used to inflate the input views, resolve strings, and host every dialog and toast this
     * controller shows.
     */
    private Activity activity;
    /**
     * Optional. Every notification below checks it for null, so the dialogs still work without it.
     */
    private PresetListener listener;
    private PresetsChangedListener presetsCallback;
    
    public interface PresetListener {
        void onEffectUpdated(String effectName, int effectId);
        void onReverbChanged(int position);
        void onCurrentEffectChanged(Effect effect);
    }
    
    public interface PresetsChangedListener {
        void onPresetsChanged();
    }
    
    public EffectPresetController(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * Saves the currently applied effect under a new name. The name field is prefilled with a
     * default that no stored effect already uses.
     */
    public void showAddPresetDialog() {
        // 获取当前效果
        Effect currentEffect = VolumeController.getInstance().getCurrentEffect();
        
        // 创建输入框
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().addStyler(editText, TagViewStyler.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        
        // 获取所有预设名称
        List<Effect> allPresets = EffectDao.getAllEffects();
        // Names of all stored effects, used only to pick a free default name below.
        List<String> existingNames = new ArrayList<>(allPresets.size());
        for (Effect effect : allPresets) {
            existingNames.add(effect.getName());
        }
        
        // 生成唯一的默认名称
        String prefix = activity.getString(R.string.video_equize_effect_user_defined) + " ";
        int suffix = 1;
        // Counts up from 1 until prefix plus number is unused. For example, with "X 1" and "X 2"
        // stored, the default is "X 3"; if only "X 2" is stored, the gap is reused and "X 1" is
        // offered.
        while (existingNames.contains(prefix + suffix)) {
            suffix++;
        }
        
        // 设置默认名称并显示键盘
        editText.setText(prefix + suffix);
        // Selecting the whole default lets the user replace it just by typing.
        Selection.selectAll(editText.getText());
        KeyboardUtils.showKeyboard(editText, activity);
        // Input is capped at 50 characters, both here and in the rename dialog.
        EditTextLimiter.setMaxLength(editText, 50);
        
        AlertDialog.AlertDialogBuilder dialogBuilder = DialogFactory.createAlertBuilder(activity);
        dialogBuilder.title = activity.getString(R.string.video_dlg_save);
        dialogBuilder.contentView = editText;
        dialogBuilder.inputType = 37;
        
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = EditTextLimiter.getText(editText, false);
                // An empty name shows a toast and returns without dismissing, so the dialog stays
                // open for another try.
                if (ObjectUtils.isEmpty(newName)) {
                    showMessage(R.string.video_equize_edit_input_error);
                    return;
                }
                
                // 保存原名称以便恢复
                String originalName = currentEffect.getName();
                // The new name is written onto the live current effect before insertion. When
                // insertEffect returns false, the old name is put back and the name-exists message
                // is shown.
                currentEffect.setName(newName);
                
                if (!EffectDao.insertEffect(currentEffect)) {
                    currentEffect.setName(originalName);
                    showMessage(R.string.name_exist);
                    return;
                }
                
                // Dismissed only after a successful insert, so on any failure the user's text
                // stays in place.
                dialog.dismiss();
                
                // 应用新效果
                currentEffect.setName(newName);
                // Re-applies the renamed effect so VolumeController holds it as current. The
                // listener then reads the name back from VolumeController rather than from the
                // local variable.
                VolumeController.getInstance().applyEffect(currentEffect, true);
                
                // 通知监听器
                if (listener != null) {
                    Effect updatedEffect = VolumeController.getInstance().getCurrentEffect();
                    listener.onEffectUpdated(updatedEffect.getName(), currentEffect.getPresetIndex());
                }
                
                showMessage(R.string.video_equize_save_success);
            }
        };
        
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog through the wrapper and the builder, while confirm
                // closes it through the dialog handle.
                AlertDialogWrapper.dismiss(activity, dialogBuilder);
            }
        };
        
        dialogBuilder.positiveText = activity.getString(R.string.ok).toUpperCase();
        dialogBuilder.positiveListener = confirmListener;
        dialogBuilder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        dialogBuilder.negativeListener = cancelListener;
        
        // Hiding the keyboard on dismiss covers confirm, cancel and any other way the dialog
        // closes, matching the showKeyboard call made when it was built.
        dialogBuilder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        
        AlertDialog.show(activity, dialogBuilder);
    }
    
    public void setListener(PresetListener listener) {
        this.listener = listener;
    }
    
    /**
     * Lists the reverb names from a string array and marks the entry VolumeController reports as
     * current. A tap applies the choice at once. The list position doubles as the reverb index: it
     * is passed to applyReverb and compared with getReverbIndex.
     */
    public void showReverbDialog() {
        final List<String> reverbOptions = Arrays.asList(activity.getResources().getStringArray(R.array.video_equize_reverb));
        
        ListDialog.Builder dialogBuilder = DialogFactory.createListBuilder(activity);
        dialogBuilder.items = reverbOptions;
        dialogBuilder.message = activity.getString(R.string.video_equize_reverb_msg);
        dialogBuilder.checkedIndex = VolumeController.getInstance().getReverbIndex();
        
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialogWrapper.dismiss(activity, dialogBuilder);
                
                // 应用选中的混响效果
                VolumeController.getInstance().applyReverb(position, true);
                if (listener != null) {
                    listener.onReverbChanged(position);
                }
            }
        };
        
        dialogBuilder.itemClickListener = itemClickListener;
        ListDialog.show(activity, dialogBuilder);
    }
    
    /**
     * Offers rename and, when isDeletable is true, delete for the chosen preset. Position 1 exists
     * only in the deletable case, so delete can only be reached then.
     */
    public void showPresetOptions(final Effect selectedEffect, boolean isDeletable) {
        // 创建操作选项（重命名和可能的删除）
        List<String> optionsList = new ArrayList<>(2);
        optionsList.add(activity.getString(R.string.video_equize_edit_rename));
        if (isDeletable) {
            optionsList.add(activity.getString(R.string.video_equalizer_edit_delete));
        }
        
        ListDialog.Builder dialogBuilder = DialogFactory.createListBuilder(activity);
        dialogBuilder.items = optionsList;
        dialogBuilder.message = activity.getString(R.string.video_equize_edit);
        
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialogWrapper.dismiss(activity, dialogBuilder);
                
                if (position == 0) {
                    // 重命名
                    showRenameDialog(selectedEffect);
                } else if (position == 1) {
                    // 删除
                    EffectDao.deleteEffect(selectedEffect);
                    showMessage(R.string.video_equalizer_edit_delete_success);
                    
                    // 如果删除的是当前使用的效果，切换到默认效果
                    if (VolumeController.getInstance().getCurrentEffect().getPresetIndex() == selectedEffect.getPresetIndex()) {
                        // If the deleted preset was the one in use (matched by preset index), the
                        // effect EffectDao returns for 1 is applied in its place. The listener
                        // then receives both its name and the full effect.
                        Effect defaultEffect = EffectDao.getEffect(1);
                        VolumeController.getInstance().applyEffect(defaultEffect, true);
                        
                        if (listener != null) {
                            listener.onEffectUpdated(defaultEffect.getName(), defaultEffect.getPresetIndex());
                            listener.onCurrentEffectChanged(defaultEffect);
                        }
                    }
                    
                    // The presets list is reported as changed after any delete, whether or not the
                    // current effect was affected.
                    if (presetsCallback != null) {
                        presetsCallback.onPresetsChanged();
                    }
                }
            }
        };
        
        ThemeManager.getInstance().loadSkin(activity);
        dialogBuilder.itemClickListener = itemClickListener;
        ListDialog.show(activity, dialogBuilder);
    }
    
    /**
     * Renames a stored preset. It uses the same set-then-restore pattern as saving, but calls
     * renameEffect. The active effect is updated only when its preset index matches.
     */
    protected void showRenameDialog(final Effect effectToRename) {
        // 创建输入框
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().addStyler(editText, TagViewStyler.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        editText.setText(effectToRename.getName());
        editText.selectAll();
        KeyboardUtils.showKeyboard(editText, activity);
        EditTextLimiter.setMaxLength(editText, 50);
        
        AlertDialog.AlertDialogBuilder dialogBuilder = DialogFactory.createAlertBuilder(activity);
        dialogBuilder.title = activity.getString(R.string.video_equize_edit_rename);
        dialogBuilder.contentView = editText;
        dialogBuilder.inputType = 37;
        // Unlike the save dialog, these button labels are not upper-cased.
        dialogBuilder.positiveText = activity.getString(R.string.ok);
        dialogBuilder.negativeText = activity.getString(R.string.cancel);
        
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = EditTextLimiter.getText(editText, false);
                if (ObjectUtils.isEmpty(newName)) {
                    showMessage(R.string.video_equize_edit_input_error);
                    return;
                }
                
                // 保存原名称以便恢复
                String originalName = effectToRename.getName();
                effectToRename.setName(newName);
                
                if (!EffectDao.renameEffect(effectToRename)) {
                    effectToRename.setName(originalName);
                    showMessage(R.string.name_exist);
                    return;
                }
                
                dialog.dismiss();
                
                // 更新当前效果名称
                if (VolumeController.getInstance().getCurrentEffect().getPresetIndex() == effectToRename.getPresetIndex()) {
                    // Renames VolumeController's current effect in place, so the shown name
                    // follows without re-applying the effect.
                    VolumeController.getInstance().getCurrentEffect().setName(newName);
                    if (listener != null) {
                        Effect updatedEffect = VolumeController.getInstance().getCurrentEffect();
                        listener.onEffectUpdated(updatedEffect.getName(), effectToRename.getPresetIndex());
                    }
                }
                
                showMessage(R.string.video_equize_edit_rename_success);
                
                if (presetsCallback != null) {
                    presetsCallback.onPresetsChanged();
                }
            }
        };
        
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        
        dialogBuilder.positiveListener = confirmListener;
        dialogBuilder.negativeListener = cancelListener;
        
        dialogBuilder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        
        AlertDialog.show(activity, dialogBuilder);
    }
    
    /**
     * All user feedback in this controller goes through this short toast helper.
     */
    private void showMessage(int messageId) {
        ToastUtil.show(activity, messageId);
    }
}
