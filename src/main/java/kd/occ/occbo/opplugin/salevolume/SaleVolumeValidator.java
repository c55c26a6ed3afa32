/*
 * Validates sale volume bills on save, submit and audit, where each operation hands the whole
 * batch to one shared routine. That routine first fetches, in a single batch query keyed by the
 * bills' channel ids, whether each channel is exempt from serial control. It then checks each
 * bill: at least one entry row, a non-zero quantity on every row and, for serial-enabled goods on
 * controlled channels, a serial. A second pass then looks for serial numbers repeated anywhere in
 * the batch. Failures are added as error-level entries to the inherited validation result rather
 * than thrown, so every problem in the batch is reported together.
 */
package kd.occ.occbo.opplugin.salevolume;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.occ.ocbase.common.util.ChannelUtil;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.validator.BatchFastValidator;

public class SaleVolumeValidator extends BatchFastValidator {


    @Override
    public void save(ExtendedDataEntity[] data) {
        // All three operations apply identical rules, so a bill is checked again in the same way
        // at each later operation.
        validator(data);
    }

    @Override
    public void submit(ExtendedDataEntity[] data) {
        validator(data);
    }

    @Override
    public void audit(ExtendedDataEntity[] data) {
        validator(data);
    }

    /**
     * A bill with no entries gets exactly one error and its rows are not inspected; otherwise each
     * row can add both a quantity error and a serial error.
     */
    private void validator(ExtendedDataEntity[] data) {
        //判断提交的单据是否为空
        if (data == null || data.length == 0) {
            return;
        }

        //判断是否全量管理序列号
        List<DynamicObject> billDynObjList = DynamicObjectUtils.convertDynamicObjList(data);
        // 提取所有的渠道id
        Set<Long> channelIdSet = billDynObjList.stream().map(r -> r.getLong("channel_id")).collect(Collectors.toSet());
        // 批量获取渠道信息
        Map<Long, Boolean> channelIsNotControlSnMap = ChannelUtil
                .queryChannelIsNotControlSN(channelIdSet);

        // 循环校验
        for (ExtendedDataEntity extendedDataEntity : data) {
            // 获取表对象
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Null entities are skipped here and again in the duplicate pass.
            if (dataEntity == null) {
                continue;
            }

            // 判断商品明细不能为空
            DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "entryentity");
            if (entryColl == null || entryColl.size() == 0) {
                String tips = ResManager.loadKDString("请录入商品明细信息", "SaleVolumeValidator_0", "occ-occbo-opplugin");
                // The error points at the bill through the entity's pk, data index and row index;
                // which entry row failed appears only in the message text.
                ValidationErrorInfo errorInfo = new ValidationErrorInfo("",
                        extendedDataEntity.getDataEntity().getPkValue(), extendedDataEntity.getDataEntityIndex(),
                        extendedDataEntity.getRowIndex(), "errorcode_008", ResManager.loadKDString("必录检查",
                        "SaleVolumeValidator_1", "occ-occbo-opplugin"), tips, ErrorLevel.Error);
                this.validateResult.addErrorInfo(errorInfo);
                // Skipping here avoids iterating a missing collection; the duplicate pass skips
                // such bills for the same reason.
                continue;
            }

            // 获取渠道是否不控制序列号
            long channelId = dataEntity.getLong("channel_id");
            // The value comes from the batch query above; true means the channel is exempt, which
            // turns off the serial requirement below.
            boolean channelIsNotControlSN = channelIsNotControlSnMap.get(channelId);

            // 循环明细校验每一行数据
            for (DynamicObject entryItem : entryColl) {
                // 获取行序号
                String seq = DynamicObjectUtils.getString(entryItem, "seq");

                // 销售数量不能为0
                BigDecimal qty = DynamicObjectUtils.getBigDecimal(entryItem, "qty");
                // compareTo ignores scale, so 0.00 counts as zero, whereas equals would treat it
                // as different from 0; negative quantities pass this check.
                if (qty.compareTo(BigDecimal.ZERO) == 0) {
                    String tips = String.format(ResManager.loadKDString("商品明细第%s行未录入商品数量", "SaleVolumeValidator_2", "occ-occbo-opplugin"), seq);
                    ValidationErrorInfo errorInfo = new ValidationErrorInfo("",
                            extendedDataEntity.getDataEntity().getPkValue(), extendedDataEntity.getDataEntityIndex(),
                            extendedDataEntity.getRowIndex(), "errorcode_008", ResManager.loadKDString("数量检查",
                            "SaleVolumeValidator_3", "occ-occbo-opplugin"), tips, ErrorLevel.Error);
                    this.validateResult.addErrorInfo(errorInfo);
                }


                // 识别商品是否启用序列号并且渠道控制序列号
                boolean enableSerial = DynamicObjectUtils.getBoolean(entryItem, "enableserial");
                // A serial is demanded only when the goods use serials and the channel is not
                // exempt; serial goods on an exempt channel may leave it blank.
                if (enableSerial && !channelIsNotControlSN) {
                    // 序列号不能为空
                    DynamicObject serial = DynamicObjectUtils.getDynamicObject(entryItem, "serial");
                    if (serial == null) {
                        String tips = String.format(ResManager.loadKDString("商品明细第%s行未录入序列号信息", "SaleVolumeValidator_4", "occ-occbo-opplugin"), seq);
                        ValidationErrorInfo errorInfo = new ValidationErrorInfo("",
                                extendedDataEntity.getDataEntity().getPkValue(), extendedDataEntity.getDataEntityIndex(),
                                extendedDataEntity.getRowIndex(), "errorcode_008", ResManager.loadKDString("必录检查",
                                "SaleVolumeValidator_1", "occ-occbo-opplugin"), tips, ErrorLevel.Error);
                        this.validateResult.addErrorInfo(errorInfo);
                    }
                }
            }
        }
        // Runs after every bill is checked, even ones that already failed, and does not consult
        // the channel exemption, so any entered serial takes part.
        checkSerialNoDuplication(data);
    }

    //检查序列号重复
    private void checkSerialNoDuplication(ExtendedDataEntity[] extendedDataEntities) {
        // Both collections are shared across all bills in the batch, so repeats are found only
        // within this batch, not against bills stored earlier.
        Set<String> serialNoSet = new HashSet<>();
        Map<String,String> allBillSnNumMap = new HashMap<>();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            // 获取表对象
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if (dataEntity == null) {
                continue;
            }
            //获取当前正在保存的单据编号
            String billNo = DynamicObjectUtils.getString(dataEntity, "billno");

            DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "entryentity");
            if (entryColl == null || entryColl.size() == 0) {
                continue;
            }
            // The counter is the 1-based position in the collection, not the seq field used in the
            // first pass, so the two messages may number rows differently.
            int i = 0;
            for (DynamicObject entry : entryColl) {
                i++;
                //判断商品是否启用序列号
                boolean enableSerial = DynamicObjectUtils.getBoolean(entry, "enableserial");
                if (enableSerial) {//如果商品为序列化商品
                    DynamicObject serial = DynamicObjectUtils.getDynamicObject(entry, "serial");
                    if (serial != null) {
                        String serialNo = DynamicObjectUtils.getString(serial, "number");
                        //判断之前是否已经添加过这个序列号
                        if (serialNoSet.contains(serialNo)) {
                            String tipMsg = String.format(ResManager.loadKDString("第%1$s行分录中商品的序列号%2$s重复。","SaleVolumeValidator_8","occ-occbo-opplugin"),i,serialNo);
                            ValidationErrorInfo errorInfo = new ValidationErrorInfo("",
                                    extendedDataEntity.getDataEntity().getPkValue(), extendedDataEntity.getDataEntityIndex(),
                                    extendedDataEntity.getRowIndex(), "errorcode_008", ResManager.loadKDString("序列号检查",
                                    "SaleVolumeValidator_6", "occ-occbo-opplugin"), tipMsg, ErrorLevel.Error);
                            this.validateResult.addErrorInfo(errorInfo);
                        }

                        //序列号添加到已校验的序列号集合中
                        serialNoSet.add(serialNo);

                        //判断当前序列号是否已经被其他单据使用
                        if (allBillSnNumMap.containsKey(serialNo)){

                            //如果序列号被使用则登记一个报错数据
                            String tipMsg = String.format(ResManager.loadKDString("单据:%1$s与单据：%2$s,有重复的序列号%3$s。", "SaleVolumeValidator_9", "occ-occbo-opplugin"), billNo, allBillSnNumMap.get(serialNo), serialNo);
                            ValidationErrorInfo errorInfo = new ValidationErrorInfo("",
                                    extendedDataEntity.getDataEntity().getPkValue(), extendedDataEntity.getDataEntityIndex(),
                                    extendedDataEntity.getRowIndex(), "errorcode_008", ResManager.loadKDString("序列号检查",
                                    "SaleVolumeValidator_6", "occ-occbo-opplugin"), tipMsg, ErrorLevel.Error);
                            this.validateResult.addErrorInfo(errorInfo);
                        }

                        //同时记录当前序列号在哪个单据使用
                        allBillSnNumMap.put(serialNo,billNo);
                    }
                }
            }
        }
    }
}
